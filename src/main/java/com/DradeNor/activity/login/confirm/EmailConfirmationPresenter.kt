/*
 * Presenter for the confirm-email dialog that saves and restores its state.
 */
package com.DradeNor.activity.login.confirm

import android.os.Bundle
import com.DradeNor.map.features.LifeCyclePresenter

interface EmailConfirmationPresenter : LifeCyclePresenter {
    fun onRestoreState(savedInstanceState: Bundle?)
    fun onSaveState(outState: Bundle)
}
