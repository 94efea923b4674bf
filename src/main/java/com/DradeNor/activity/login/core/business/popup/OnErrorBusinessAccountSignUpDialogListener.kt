package com.DradeNor.activity.login.core.business.popup

/**
 * Listener that receives action from [ErrorBusinessAccountSignUpDialog]
 */
interface OnErrorBusinessAccountSignUpDialogListener {
    /**
     * Called when click happens on support section
     */
    fun onSupportClick()

    /**
     * Called when click happens on try again section
     */
    fun onTryAgainClick()
}
