/*
 * Presenter contract that activates an account from a link's Uri.
 */
package com.DradeNor.activity.login.activate

import android.net.Uri
import com.DradeNor.map.features.LifeCyclePresenter

interface ActivateEmailPresenter : LifeCyclePresenter {
    fun actionValidateEmail(data: Uri?)
}
