/*
 * Shows a themed no-internet dialog with its own layout: the positive button opens the system
 * wireless settings screen, and the negative one passes its click to an optional callback and then
 * closes.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.DradeNor.R;

public class NoConnectionDialogFragment extends AppCompatDialogFragment {

  public static final String TAG = NoConnectionDialogFragment.class.getSimpleName();

  /**
   * Set through setOnCancelActionClickListener and not saved with the fragment, so an instance
   * re-created by the system has no callback and its negative button only dismisses.
   */
  public DialogInterface.OnClickListener mOnActionCallback;

  public NoConnectionDialogFragment() {
  }

  public static NoConnectionDialogFragment newInstance() {
    return new NoConnectionDialogFragment();
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RRDialogTheme));

    builder.setTitle(getString(R.string.dlg_no_internet_connection_title));
    builder.setView(R.layout.frg_dlg_no_internet);
    builder.setPositiveButton(getString(R.string.dlg_no_internet_connection_positive_btn),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // ACTION_WIRELESS_SETTINGS opens the system's network settings; the dialog closes
            // right after starting it.
            final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
            dismiss();
          }
        });
    builder.setNegativeButton(getString(R.string.dlg_no_internet_connection_negative_btn),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            if (mOnActionCallback != null) {
              // The callback receives the dialog and the button id exactly as AlertDialog passed
              // them.
              mOnActionCallback.onClick(dialog, id);
            }
            dismiss();
          }
        });

    return builder.create();
  }

  public void setOnCancelActionClickListener(final DialogInterface.OnClickListener onActionCallback) {
    mOnActionCallback = onActionCallback;
  }
}
