/*
 * Shows a confirm-email dialog whenever an EventEmailConfirmationRequired arrives on EventBus,
 * keeping the message and whether the dialog is open. The button listeners clear isDialogVisible,
 * and onSaveState writes both values into the Bundle. onRestoreState or a later onStart reopens
 * the dialog from them, so it survives activity recreation. Events are received only between
 * onStart and onStop and are handled on the main thread.
 */
package com.DradeNor.activity.login.confirm

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.DradeNor.dialogs.OnActionClickListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
class EmailConfirmationPresenterImpl(val view: EmailConfirmationView) : EmailConfirmationPresenter {
    private var message: String? = null
    private val uiHandler = Handler(Looper.getMainLooper())
    private var isDialogVisible: Boolean = false

    private fun showConfirmDialog(message: String) {
        // Set before the view shows the dialog and cleared only by a button press, so a stop and
        // start without a press shows it again.
        this.isDialogVisible = true
        view.onNeedConfirmEmail(message, object: OnActionClickListener {
            override fun onPositiveButtonClick() {
                view.onOpenLogin()
                isDialogVisible = false
            }
            override fun onNegativeButtonClick() {
                isDialogVisible = false
            }
        })
    }

    override fun onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (isDialogVisible && !message.isNullOrEmpty()) {
            showConfirmDialog(message!!)
        }
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventEmailConfirmationRequired) {
        uiHandler.post {
            // The message is stored even when empty, but then no dialog opens.
            message = event.message
            if (!message.isNullOrEmpty()) {
                showConfirmDialog(message!!)
            }
        }
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_BUNDLE_IS_DIALOG_VISIBLE)) {
            val savedMessage = savedInstanceState.getString(KEY_BUNDLE_MESSAGE)
            if (!savedMessage.isNullOrEmpty()) {
                message = savedMessage
                showConfirmDialog(savedMessage)
            }
        }
    }

    override fun onSaveState(outState: Bundle) {
        // The message may be null here; onRestoreState then finds no message and shows nothing.
        outState.putBoolean(KEY_BUNDLE_IS_DIALOG_VISIBLE, isDialogVisible)
        outState.putString(KEY_BUNDLE_MESSAGE, message)
    }

    companion object {
        @JvmField
        val KEY_BUNDLE_IS_DIALOG_VISIBLE = EmailConfirmationPresenter::class.java.name + ".IsDialogVisible"
        @JvmField
        val KEY_BUNDLE_MESSAGE = EmailConfirmationPresenter::class.java.name + ".Message"
    }
}
