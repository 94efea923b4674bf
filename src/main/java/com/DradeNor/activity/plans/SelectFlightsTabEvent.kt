/*
 * EventBus message asking PlansPresenterImpl to select a tab by page.
 */
package com.DradeNor.activity.plans

class SelectFlightsTabEvent(val page: Int)
