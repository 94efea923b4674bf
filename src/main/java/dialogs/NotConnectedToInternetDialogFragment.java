/*
 * Builds a two-button AlertDialog from string resources: the positive button starts the wireless
 * settings screen and closes, the negative one only closes, and no result is reported to the
 * caller.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.DradeNor.R;

/**
 * Dialog which notifies user that there is no internet connection available and allows to navigate to
 * device settings.
 */
public class NotConnectedToInternetDialogFragment extends AppCompatDialogFragment {

  public static final String TAG = NotConnectedToInternetDialogFragment.class.getSimpleName();

  /**
   * Empty public constructor for system re-creation; the fragment holds no state, so a re-created
   * copy behaves the same.
   */
  public NotConnectedToInternetDialogFragment() {
  }

  public static NotConnectedToInternetDialogFragment newInstance() {
    return new NotConnectedToInternetDialogFragment();
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Uses getActivity() as the context, which is available because onCreateDialog runs while the
    // fragment is attached.
    return new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.dlg_no_internet_access_title))
        .setMessage(getString(R.string.dlg_no_internet_access_message))
        .setPositiveButton(getString(R.string.dlg_no_internet_access_positive_btn),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
                dismiss();
              }
            })
        .setNegativeButton(getString(R.string.dlg_no_internet_access_negative_btn),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dismiss();
              }
            })
        .create();
  }
}
