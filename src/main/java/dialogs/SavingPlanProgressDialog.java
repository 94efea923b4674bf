/*
 * newInstance builds its dialog through ActionProgressDialogWithCustomText with the given message;
 * this class itself contributes the TAG.
 */
package dialogs;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class SavingPlanProgressDialog extends DialogFragment {

  public static final String TAG = SavingPlanProgressDialog.class.getSimpleName();

  public static DialogFragment newInstance(@NonNull String progressMsg) {
    return ActionProgressDialogWithCustomText.newInstance(progressMsg);
  }
}
