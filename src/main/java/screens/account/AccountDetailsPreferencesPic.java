/*
 * Shows an editable preference row with a discard section and a submit button that appear and
 * disappear together. The visibility flag and both click listeners live in fields, and getView
 * applies them each time it binds the row, so they can be set before any row exists. Calls made
 * before the first bind only record state.
 */
package screens.account;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.DradeNor.R;

public class AccountDetailsPreferencesPic extends EditTextPreference {
  public View mDiscardSection;
  public boolean mDiscardSectionVisible = false;

  public View.OnClickListener mOnDiscardClickListener;
  public View.OnClickListener mOnSubmitClickListener;
  public View mSubmitButton;
  public View mDiscardAction;

  public AccountDetailsPreferencesPic(Context context) {
    this(context, null);
  }

  public AccountDetailsPreferencesPic(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The null checks cover calls made before getView has looked up the views. Both views always get
   * the same visibility.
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
    // The layout must contain the submit and discard-action ids, because setOnClickListener is
    // called on what findViewById returns. Listeners set after this bind only take effect on the
    // next getView.
    final View view = super.getView(convertView, parent);
    mDiscardSection = view.findViewById(R.id.account_details_discard_pic_root);
    mSubmitButton = view.findViewById(R.id.account_details_btn_pic_submit);
    mSubmitButton.setOnClickListener(mOnSubmitClickListener);
    mDiscardAction = view.findViewById(R.id.account_details_discard_action_pic);
    mDiscardAction.setOnClickListener(mOnDiscardClickListener);
    // Reapplies the stored flag, so a rebuilt or recycled row keeps the last requested visibility.
    showDiscardSection(mDiscardSectionVisible);
    return view;
  }

  public void setDiscardSectionVisible(boolean discardSectionVisible) {
    // The flag is stored first so a later getView shows the same state.
    mDiscardSectionVisible = discardSectionVisible;
    showDiscardSection(mDiscardSectionVisible);
  }

  public void setOnDiscardClickListener(@NonNull View.OnClickListener onDiscardClickListener) {
    mOnDiscardClickListener = onDiscardClickListener;
  }

  public void setOnSubmitClickListener(@NonNull View.OnClickListener listener) {
    mOnSubmitClickListener = listener;
  }
}
