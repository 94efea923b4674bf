/*
 * Shows an editable preference row for a mobile number, with a discard section and a confirm
 * button. The discard flag toggles both views, while a separate confirm flag controls only the
 * button. getView applies the discard flag first and then the confirm flag, so the button's final
 * visibility follows the confirm flag on every bind.
 */
package screens.account;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.DradeNor.R;

public class PreferencesAccountDetailsMobile extends EditTextPreference {
    public View mDiscardSection;
    public View mSubmitButton;
    public boolean mDiscardSectionVisible = false;
    public boolean mConfirmActionVisible = false;

    public View.OnClickListener mOnDiscardClickListener;
    public View.OnClickListener mOnSubmitClickListener;
    public View mDiscardAction;

    public PreferencesAccountDetailsMobile(Context context) {
        this(context, null);
    }

    public PreferencesAccountDetailsMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Touches only the submit button, which lets the confirm state override the button visibility
     * chosen by showDiscardSection.
     */
    private void showActionButton(boolean show) {
        if (show) {
            if (mSubmitButton != null) {
                mSubmitButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSubmitButton != null) {
                mSubmitButton.setVisibility(View.GONE);
            }
        }
    }

    private void showDiscardSection(boolean show) {
        if (show) {
            if (mDiscardSection != null) {
                mDiscardSection.setVisibility(View.VISIBLE);
            }
            if (mSubmitButton != null) {
                mSubmitButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mDiscardSection != null) {
                mDiscardSection.setVisibility(View.GONE);
            }
            if (mSubmitButton != null) {
                mSubmitButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        final View view = super.getView(convertView, parent);
        mDiscardSection = view.findViewById(R.id.account_details_discard_mobile_root);
        mSubmitButton = view.findViewById(R.id.account_details_btn_mobile_confirm);
        mSubmitButton.setOnClickListener(mOnSubmitClickListener);
        mDiscardAction = view.findViewById(R.id.account_details_discard_action_mobile);
        mDiscardAction.setOnClickListener(mOnDiscardClickListener);
        // The order matters: showDiscardSection also sets the button, and showActionButton then
        // overrides it. With discard false and confirm true, the section is gone but the button is
        // visible.
        showDiscardSection(mDiscardSectionVisible);
        showActionButton(mConfirmActionVisible);
        return view;
    }

    /**
     * Changes the button at once, without touching the discard section.
     */
    public void setConfirmActionVisible(boolean visible) {
        mConfirmActionVisible = visible;
        showActionButton(mConfirmActionVisible);
    }

    /**
     * Also copies the value into the confirm flag without calling showActionButton. The button
     * matches the discard state now and on the next bind, until setConfirmActionVisible is called
     * again.
     */
    public void setDiscardSectionVisible(boolean visible) {
        mDiscardSectionVisible = visible;
        showDiscardSection(mDiscardSectionVisible);
        mConfirmActionVisible = visible;
    }

    public void setOnConfirmClickListener(@NonNull View.OnClickListener onConfirmClickListener) {
        mOnSubmitClickListener = onConfirmClickListener;
    }

    public void setOnDiscardClickListener(@NonNull View.OnClickListener onDiscardClickListener) {
        mOnDiscardClickListener = onDiscardClickListener;
    }
}
