/*
 * Presents support phone numbers in an AlertDialog hosted by a platform android.app.DialogFragment
 * and dials whichever number the user taps. A tap records the number in mNumber and runs
 * callNumber. From Android 6.0 on, that method checks CALL_PHONE and, when it is missing, requests
 * it with code 102 instead of calling. onRequestPermissionsResult then reruns callNumber with the
 * saved mNumber once the request returns without denials, and the CLOSE button only dismisses the
 * dialog.
 */
package screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.DradeNor.R;

import utils.LogUtils;

public class SupportDialogFragmentOld extends DialogFragment implements View.OnClickListener {

    public static final String TAG = SupportDialogFragmentOld.class.getSimpleName();

    /**
     * Dial strings for the support lines; each is turned into a tel: URI inside callNumber.
     */
    public static final String NUMBER_AT = "+15555550101";//austria

    public static final String NUMBER_AU = "+15555550102";//australia

    public static final String NUMBER_BACKUP = "+15555550103";//backup

    public static final String NUMBER_BR = "+15555550104";//brazil

    public static final String NUMBER_DE = "+15555550105";//germany

    public static final String NUMBER_FR = "+15555550106";//france

    public static final String NUMBER_NZ = "+15555550107";//new zealand

    public static final String NUMBER_UA = "+15555550108";//ukraine

    public static final String NUMBER_UK = "+15555550109";

    public static final String NUMBER_US = "+15555550110";//us

    /**
     * Set by each tap and read by callNumber, including the retry that follows a permission grant,
     * so it must not be cleared in between.
     */
    public String mNumber;

    public static SupportDialogFragmentOld newInstance() {

        return new SupportDialogFragmentOld();
    }

    @Override
    public void onClick(View v) {
        // Every id registered with this listener in onCreateDialog has a case here, so a tap
        // always sets mNumber before the call attempt.
        switch (v.getId()) {
            case R.id.frg_dlg_support_uk_number: {
                mNumber = NUMBER_UK;
                break;
            }
            case R.id.frg_dlg_support_de_number: {
                mNumber = NUMBER_DE;
                break;
            }
            case R.id.frg_dlg_support_fr_number: {
                mNumber = NUMBER_FR;
                break;
            }
            case R.id.frg_dlg_support_at_number: {
                mNumber = NUMBER_AT;
                break;
            }
            case R.id.frg_dlg_support_ua_number: {
                mNumber = NUMBER_UA;
                break;
            }
            case R.id.frg_dlg_support_us_number: {
                mNumber = NUMBER_US;
                break;
            }
            case R.id.frg_dlg_support_br_number: {
                mNumber = NUMBER_BR;
                break;
            }
            case R.id.frg_dlg_support_au_number: {
                mNumber = NUMBER_AU;
                break;
            }
            case R.id.frg_dlg_support_nz_number: {
                mNumber = NUMBER_NZ;
                break;
            }
            case R.id.frg_dlg_support_backup_number: {
                mNumber = NUMBER_BACKUP;
                break;
            }
        }
        callNumber();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped unless a dialog with a window already exists here; the no-title feature can only
        // be requested before content is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // No parent is passed because the AlertDialog provides the container for the view; the
        // lint warning about this is suppressed above.
        View view = getActivity().getLayoutInflater().inflate(R.layout.frg_dlg_support, null);
        view.findViewById(R.id.frg_dlg_support_uk_number).setOnClickListener(this);
        view.findViewById(R.id.frg_dlg_support_de_number).setOnClickListener(this);
        view.findViewById(R.id.frg_dlg_support_fr_number).setOnClickListener(this);
        view.findViewById(R.id.frg_dlg_support_at_number).setOnClickListener(this);
        view.findViewById(R.id.frg_dlg_support_ua_number).setOnClickListener(this);
        view.findViewById(R.id.frg_dlg_support_us_number).setOnClickListener(this);
        view.findViewById(R.id.frg_dlg_support_br_number).setOnClickListener(this);
        view.findViewById(R.id.frg_dlg_support_au_number).setOnClickListener(this);
        view.findViewById(R.id.frg_dlg_support_nz_number).setOnClickListener(this);

        view.findViewById(R.id.frg_dlg_support_backup_number).setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the 102 request issued by callNumber is handled; other request codes fall through
        // untouched.
        switch (requestCode) {
            case 102: {
                boolean allGranted = true;
                // A single denial stops the retry, while results with no denials lead to
                // callNumber running again for the saved number.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if(allGranted){
                    callNumber();
                }
                break;
            }
        }

    }

    private void callNumber() {
        // On versions below 6.0 the permission comes with installation, so the call is made
        // directly in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                LogUtils.LOGD("permission", "permission for call phone not granted");
                // The platform Fragment.requestPermissions exists only from API 23, which the
                // version check above guarantees; the result comes back to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        102);

            } else {
                // ACTION_CALL dials immediately, without a confirmation screen; the chooser titled
                // Select Application lets the user pick the handling app.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + mNumber));
                startActivity(Intent.createChooser(phoneIntent, "Select Application"));
            }
        } else {
            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse("tel:" + mNumber));
            startActivity(Intent.createChooser(phoneIntent, "Select Application"));
        }
    }
}
