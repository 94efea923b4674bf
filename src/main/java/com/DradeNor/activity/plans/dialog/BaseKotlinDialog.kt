/*
 * Base for dialogs shown under their own dialogTag through showDialog. It logs and returns when
 * the fragment manager is null or a dialog with that tag is already showing.
 */
package com.DradeNor.activity.plans.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import utils.LogUtils

abstract class BaseKotlinDialog: DialogFragment() {

    abstract val dialogTag: String

    fun showDialog(fm: FragmentManager?) {
        if (fm == null) {
            LogUtils.LOGE(dialogTag, "Can't show $dialogTag. FragmentManager is null.")
            return
        }

        val df = fm.findFragmentByTag(dialogTag) as DialogFragment?
        if (df?.dialog?.isShowing === true) {
            LogUtils.LOGD(dialogTag, "$dialogTag dialog is showing")
            return
        }

        this.show(fm, dialogTag)
    }
}
