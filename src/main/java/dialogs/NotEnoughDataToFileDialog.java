package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.OnActionClickListener;

/**
 * Dialog which is displayed when user taps on file button and there is not enough data to file.
 * Methods from OnActionClickListener must be implemented by caller.
 */
public class NotEnoughDataToFileDialog extends AppCompatDialogFragment {

  public static final String TAG = NotEnoughDataToFileDialog.class.getSimpleName();
  public OnActionClickListener mOnActionClickListener;
  private boolean mButtonClicked;

  public NotEnoughDataToFileDialog() {

  }

  public static NotEnoughDataToFileDialog newInstance(final OnActionClickListener onActionClickListener) {
    NotEnoughDataToFileDialog dialog = new NotEnoughDataToFileDialog();
    dialog.setOnActionClickListener(onActionClickListener);
    return dialog;
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    mButtonClicked = false;
    return new AlertDialog.Builder(getActivity())
        .setMessage(getString(R.string.dlg_not_enough_data_to_file_message))
        .setPositiveButton
            (getString(R.string.dlg_not_enough_data_to_file_positive_btn),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    mButtonClicked = true;
                    if (mOnActionClickListener != null) {
                      // There is no explicit dismiss here, but AlertDialog closes after a builder
                      // button tap. onDismiss then reports nothing further.
                      mOnActionClickListener.onPositiveButtonClick();
                    }
                  }
                }).setNegativeButton(getString(R.string.dlg_not_enough_data_to_file_negative_btn),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            mButtonClicked = true;
            // Listeners get onNegativeButtonClick here only, not again from onDismiss.
            if (mOnActionClickListener != null) {
              mOnActionClickListener.onNegativeButtonClick();
            }
            dismiss();
          }
        }
    )
        .create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Runs on every dismissal; listeners see a negative click only when no button was tapped,
    // such as on back press.
    if (!mButtonClicked && mOnActionClickListener != null) {
      mOnActionClickListener.onNegativeButtonClick();
    }
    super.onDismiss(dialog);
  }

  public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
    mOnActionClickListener = onActionClickListener;
  }
}
