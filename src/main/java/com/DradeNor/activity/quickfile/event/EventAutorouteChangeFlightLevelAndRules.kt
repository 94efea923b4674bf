/*
 * Event whose only payload is one AutorouterItemModel, exposed read-only.
 */
package com.DradeNor.activity.quickfile.event

import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel

class EventAutorouteChangeFlightLevelAndRules(val autorouteData: AutorouterItemModel)
