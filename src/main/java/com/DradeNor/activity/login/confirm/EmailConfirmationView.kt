/*
 * View for the confirm-email dialog; its listener reports button presses back.
 */
package com.DradeNor.activity.login.confirm

import com.DradeNor.dialogs.OnActionClickListener

interface EmailConfirmationView {
    fun hideConfirmDialog()
    fun onNeedConfirmEmail(message: String, actionClickListener: OnActionClickListener)
    fun onOpenLogin()
}
