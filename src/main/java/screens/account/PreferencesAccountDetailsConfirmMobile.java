/*
 * Shows an editable preference row for a pass code, with a discard section and a submit button
 * toggled as a pair. The row views, the listeners and the visibility flag are kept in fields and
 * applied whenever getView binds the row. Setters called before the first bind only record state.
 */
package screens.account;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.DradeNor.R;

public class PreferencesAccountDetailsConfirmMobile extends EditTextPreference {
  public View mDiscardSection;
  public View mSubmitButton;
  public View mDiscardAction;
  public boolean mDiscardSectionVisible;

  public View.OnClickListener mOnDiscardClickListener;
  public View.OnClickListener mOnSubmitClickListener;

  public PreferencesAccountDetailsConfirmMobile(Context context) {
    this(context, null);
  }

  public PreferencesAccountDetailsConfirmMobile(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Runs safely before the first getView, when both views are still null. Discard section and
   * submit button always share one visibility.
   */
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
    // The inflated layout must hold the pass-code submit and discard-action ids, since listeners
    // are attached to them directly. Listeners changed later are picked up only on the next bind.
    final View view = super.getView(convertView, parent);
    mDiscardSection = view.findViewById(R.id.account_details_discard_pass_code_root);
    mSubmitButton = view.findViewById(R.id.account_details_btn_pass_code_submit);
    mSubmitButton.setOnClickListener(mOnSubmitClickListener);
    mDiscardAction = view.findViewById(R.id.account_details_discard_action_pass_code);
    mDiscardAction.setOnClickListener(mOnDiscardClickListener);
    // Restores the last requested visibility on each new or recycled row.
    showDiscardSection(mDiscardSectionVisible);
    return view;
  }

  public void setDiscardSectionVisible(boolean visible) {
    mDiscardSectionVisible = visible;
    showDiscardSection(mDiscardSectionVisible);
  }

  /**
   * Stores the listener used by the submit button, which is attached only during getView.
   */
  public void setOnConfirmClickListener(@NonNull View.OnClickListener onSubmitClickListener) {
    mOnSubmitClickListener = onSubmitClickListener;
  }

  public void setOnDiscardClickListener(@NonNull View.OnClickListener onDiscardClickListener) {
    mOnDiscardClickListener = onDiscardClickListener;
  }
}
