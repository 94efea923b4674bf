/*
 * EventBus payload carrying the text for the confirm-email dialog.
 */
package com.DradeNor.activity.login.confirm

class EventEmailConfirmationRequired(val message: String)
