/*
 * Shows a title and message from resources with no buttons, so the user closes it by cancelling,
 * for example with the back key.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;

public class PlanFiledDialog extends DialogFragment {

  public static final String TAG = PlanFiledDialog.class.getSimpleName();

  /**
   * Returns a plain new instance; no arguments are needed since the text comes from resources.
   */
  public static DialogFragment newInstance() {
    return new PlanFiledDialog();
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(R.string.dlg_filed_plan_title);
    builder.setMessage(R.string.dlg_filed_plan_message);
    builder.setCancelable(true);
    return builder.create();
  }
}
