/*
 * Carries no data; listeners react to the event type alone.
 */
package com.DradeNor.activity.quickfile.event

class EventCommitAndAutoroute
