/*
 * Carries one read-only plan ID string and has no other behavior.
 */
package com.DradeNor.activity.briefing.upload.workers

class EventRefreshBriefingPackList(val planId: String)
