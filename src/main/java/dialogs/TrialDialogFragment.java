/*
 * Shows a title-less, cancelable trial dialog whose buy button hands off to the host
 * MainActivity's purchase flow. A single shared instance is kept in a static field, so every
 * newInstance call returns that same fragment. Building the view starts an internet check, and on
 * disconnection a separate no-internet dialog is shown through DialogManager. Dismissing the
 * dialog, by any route, asks the host activity to open flights.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.menu.MenuNavigation;
import com.DradeNor.dialogs.DialogManager;

import utils.ConnectionDetector;

public class TrialDialogFragment extends DialogFragment {

    public static final String TAG = "trial_dialog";

    /**
     * Holds the one instance that newInstance hands out; nothing here clears it, so it persists
     * across dismissals.
     */
    public static TrialDialogFragment trialDialogFragment;

    public static TrialDialogFragment newInstance() {
        if (null == trialDialogFragment) {
            trialDialogFragment = new TrialDialogFragment();
        }
        return trialDialogFragment;
    }

    public TrialDialogFragment() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before any content is set on the dialog, which is why it is
        // done while the dialog is still being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_dlg_trial_view, container, false);
        Button buy = view.findViewById(R.id.frg_dlg_trial_view_buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a MainActivity; the cast fails for any other activity.
                MainActivity act = (MainActivity) getActivity();
                act.mapPurchase();
            }
        });

        ConnectionDetector.checkInternetConnection(new ConnectionDetector.OnConnectedListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected() {
                DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the fragment is no longer attached, getActivity returns null and the call throws
        // NullPointerException, which is caught so the dismissal still completes.
        try {
            ((MenuNavigation) getActivity()).actionOpenFlights();
        } catch (NullPointerException npe) {
        }
    }

}
