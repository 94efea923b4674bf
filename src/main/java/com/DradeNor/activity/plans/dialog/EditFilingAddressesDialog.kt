/*
 * Lets the user edit a list of filing addresses, each kept as a random UUID paired with its text
 * so that rows can be matched as they are edited or removed. The dialog must be created through
 * newInstance, which fills the lateinit addresses and listener before onCreateDialog reads them.
 * Each AddressItemView row reports edits and removals through addressChangedListener, which
 * updates the list and enables Apply only while every entry is empty or exactly addressLength
 * letters. Apply hands the non-empty texts to the listener, and a configuration change replaces
 * the dialog with a new one built from the current texts.
 */
package com.DradeNor.activity.plans.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import com.DradeNor.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.util.UUID

class EditFilingAddressesDialog : BaseKotlinDialog() {
    /**
     * List order mirrors the row order in addressesContainer, because new items go to index 0 in
     * both.
     */
    private lateinit var addresses: MutableList<Pair<UUID, String>>
    private lateinit var listener: ActionListener
    override val dialogTag: String
        get() = TAG

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismiss()
        // The current texts, including empty ones, are passed on so edits survive the change; the
        // new instance gives them fresh UUIDs.
        newInstance(addresses.map { it.second }.toTypedArray(), listener).showDialog(fragmentManager)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dlg_filing_addresses, null)
        dialogView.findViewById<View>(R.id.dlg_filing_addresses_add)?.setOnClickListener(onClickListener)
        dialogView.findViewById<View>(R.id.dlg_filing_addresses_cancel)?.setOnClickListener(onClickListener)
        // btnApply and addressesContainer must be assigned before initList runs, since
        // addAddressItem and refreshApplyBtn use them.
        btnApply = dialogView.findViewById(R.id.dlg_filing_addresses_apply)
        btnApply.setOnClickListener(onClickListener)
        addressesContainer = dialogView.findViewById(R.id.dlg_filing_addresses_addresses_container)
        initList()
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
                .setView(dialogView)
        builder.setCancelable(true)
        val alertDialog = builder.create()
        // The keyboard starts hidden; focusOnText opens it only for rows added by addAddressItem.
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return alertDialog
    }

    private fun addAddressItem() {
        val data = Pair(UUID.randomUUID(), "")
        // Inserting at index 0 in both the list and the container keeps their orders aligned.
        addresses.add(0, data)
        val view = AddressItemView(context, data, addressChangedListener)
        addressesContainer.addView(view, 0)
        view.focusOnText()
    }

    val onClickListener = View.OnClickListener { view ->
        when(view?.id) {
            R.id.dlg_filing_addresses_add -> addAddressItem()
            R.id.dlg_filing_addresses_apply -> {
                // Empty rows are dropped here, so entries "ABCDEFGH" and "" yield the array
                // ["ABCDEFGH"].
                listener.onActionApply(addresses.map { it.second }.filter { it.isNotEmpty() }.toTypedArray())
                dismiss()
            }
            R.id.dlg_filing_addresses_cancel -> dismiss()
        }
    }

    private val addressChangedListener = object : AddressItemView.AddressChangedListener {
        override fun onAddressChanged(viewUUID: UUID, address: String) {
            // Lookup is by UUID rather than position, because rows shift as others are added or
            // removed.
            val index = addresses.indexOfFirst { it.first == viewUUID }
            if (index >= 0) {
                addresses[index] = Pair(viewUUID, address)
            }
            refreshApplyBtn()
        }

        override fun onAddressRemoved(viewUUID: UUID) {
            val item = addresses.firstOrNull { it.first == viewUUID }
            if (item != null) {
                addresses.remove(item)
            }
            refreshApplyBtn()
        }
    }

    private fun initList() {
        addressesContainer.removeAllViews()
        if (addresses.isEmpty()) {
            addAddressItem()
        } else {
            addresses.forEach { address ->
                val item = AddressItemView(context, address, addressChangedListener)
                addressesContainer.addView(item)
            }
        }
    }

    private fun refreshApplyBtn() {
        // Entries "ABCD" and "" disable Apply, because "ABCD" has 4 letters, not 8; an empty list
        // enables it, since all() is true on no elements.
        btnApply.isEnabled = addresses.all { isAddressValid(it.second) }
    }

    interface ActionListener {
        fun onActionApply(addresses: Array<String>)
    }

    private lateinit var btnApply: View
    private lateinit var addressesContainer: LinearLayout

    @SuppressLint("ViewConstructor")
    class AddressItemView(context: Context?, data: Pair<UUID, String>, addressChangedListener: AddressChangedListener) : LinearLayout(context) {
        interface AddressChangedListener {
            fun onAddressChanged(viewUUID: UUID, address: String)
            fun onAddressRemoved(viewUUID: UUID)
        }

        val viewUUID: UUID = data.first
        private val removeBtn: View
        private val addressTextLayout: TextInputLayout
        val addressText: TextInputEditText
        private val regex = "[A-Z]*".toRegex()
        // Drops any non-empty input that is not made of upper-case letters only
        private val filterLettersOnly = InputFilter { source, _, _, _, _, _ -> if (source.matches(regex) || source.isEmpty()) source else "" }
        private val addressesCheckWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(textData: CharSequence?, start: Int, before: Int, count: Int) {
                // The full current text is reported, not just the changed part, so the list entry
                // is replaced as a whole.
                addressChangedListener.onAddressChanged(viewUUID, addressText.text.toString())
                if (isAddressValid(textData.toString()))
                    // Setting an empty string rather than null clears the shown message while
                    // leaving the error state to TextInputLayout.
                    addressTextLayout.error = ""
                else
                    addressTextLayout.error = context?.getString(R.string.lbl_filing_addresses_error)
            }
        }
        fun focusOnText() {
            // Posting defers the focus and keyboard requests until the view has been attached to
            // the container.
            post {
                addressText.requestFocus()
                addressText.requestFocusFromTouch()
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.showSoftInput(addressText, 0)
            }
        }

        init {
            val rootView = LayoutInflater.from(context!!).inflate(R.layout.item_filing_address, this, true)
            removeBtn = rootView.findViewById(R.id.item_filing_address_remove)
            removeBtn.setOnClickListener {
                (rootView.parent as ViewGroup).removeView(rootView)
                addressChangedListener.onAddressRemoved(viewUUID)
            }
            addressTextLayout = rootView.findViewById(R.id.item_filing_address_layout)
            addressText = rootView.findViewById(R.id.item_filing_address_text)
            addressText.setText(data.second)
            // AllCaps runs before filterLettersOnly, so typed lower-case letters are upper-cased
            // and kept. The filters and watcher are attached after setText, so initial text is
            // neither filtered nor reported.
            addressText.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(addressLength), filterLettersOnly)
            addressText.addTextChangedListener(addressesCheckWatcher)
        }

    }

    companion object {
        val TAG = EditFilingAddressesDialog::class.java.simpleName
        /**
         * Serves both as the input length cap and as the only valid non-empty length.
         */
        const val addressLength = 8

        @JvmStatic
        fun newInstance(addresses: Array<String>, listener: ActionListener): EditFilingAddressesDialog {
            val mFragment = EditFilingAddressesDialog()
            mFragment.addresses = addresses.map {
                Pair(UUID.randomUUID(), it)
            }.toMutableList()
            mFragment.listener = listener
            return mFragment
        }

        /**
         * "" and "ABCDEFGH" pass; "ABC" fails because its length is 3, not 8.
         */
        internal fun isAddressValid(address: String) = address.isEmpty() || address.length == addressLength
    }
}
