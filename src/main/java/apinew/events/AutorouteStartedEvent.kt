/*
 * Event that carries a copy of a plan draft.
 */
package apinew.events

import com.DradeNor.activity.quickfile.PlanDraft

class AutorouteStartedEvent(val draftCopy: PlanDraft)
