/*
 * Static helpers that open, update and close the app's dialogs; apart from the TAG constant, no
 * state is kept here. The fragment manager passed in holds the real state. Each dialog fragment is
 * registered under a tag, and the show, hide, update and visibility methods find it again by that
 * same tag, so a hide or update call must use the tag its show call used. Most fragment-based show
 * methods stop early on missing required input, then add a new dialog only when none under that
 * tag is on screen. A few build plain AlertDialogs from a Context instead. The account-details and
 * old support dialogs run on the platform android.app FragmentManager rather than the androidx
 * one.
 */
package com.DradeNor.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import apinew.model.Warning;
import apinew.rest.model.ApiResponse;

import com.DradeNor.R;
import com.DradeNor.activity.airport.list.page.dialogs.AirportDownloadUpdateCountryDialogFragment;
import com.DradeNor.activity.airport.list.page.installed.dialogs.AirportDocumentsUpToDateDialogFragment;
import com.DradeNor.activity.airport.list.page.installed.dialogs.DownloadAirportsDialogFragment;
import com.DradeNor.activity.briefing.dialogs.ErrorNFLDialogFragment;
import com.DradeNor.activity.briefing.dialogs.SaveNFLDialogFragment;
import com.DradeNor.activity.briefing.dialogs.SavedNFLDialogFragment;
import com.DradeNor.activity.briefing.dialogs.SavingNFLInProgressDialogFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocDialogFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocFailFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocProgressFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocReplaceFragment;
import com.DradeNor.activity.briefing.dialogs.UploadDocSuccessFragment;
import com.DradeNor.activity.data.DataMissingDialog;
import com.DradeNor.activity.login.confirm.dialogs.ConfirmEmailAutoLoginErrorDialog;
import com.DradeNor.activity.login.confirm.dialogs.ConfirmEmailDialog;
import com.DradeNor.activity.login.confirm.dialogs.ConfirmEmailErrorDialog;
import com.DradeNor.activity.login.core.business.popup.BusinessAccountSignUpDialog;
import com.DradeNor.activity.login.core.business.popup.ErrorBusinessAccountSignUpDialog;
import com.DradeNor.activity.login.core.business.popup.OnErrorBusinessAccountSignUpDialogListener;
import com.DradeNor.activity.plans.dialog.DeleteFlightConfirmationDialog;
import com.DradeNor.activity.plans.dialog.NoInternetConnectionDialogNew;
import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.activity.quickfile.TapOnMapDialog;
import com.DradeNor.activity.quickfile.TapOnMapIFRDialog;
import com.DradeNor.activity.quickfile.event.EditPlanFinishedAdvancedEditEvent;
import com.DradeNor.activity.quickfile.root.insert.after.InsertAfterWaypointDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.dialog.EditStayDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.dialog.InsertStayDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.dialog.InsertWaypointDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.dialog.SpeedAltitudeChangeDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.dialog.StayDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.dialog.StayLimitDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnApplyStayListener;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnInsertWaypointListener;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnPickPointOnMapListener;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener;
import com.DradeNor.activity.quickfile.root.insert.model.RoutePointItem;
import com.DradeNor.activity.quickfile.root.route.editor.instruction.OnApplySpeedAltitudeListener;
import com.DradeNor.activity.quickfile.root.route.validate.dialogs.ValidateRouteDialogFragment;
import com.DradeNor.activity.quickfile.root.route.validate.jobs.model.ApiValidateResponse;
import com.DradeNor.activity.quickfile.vre.dialogs.SimpleVREBaseDialogActionListener;
import com.DradeNor.activity.quickfile.vre.dialogs.VREBaseDialogActionListener;
import com.DradeNor.activity.quickfile.vre.dialogs.VREDctMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.VREErrorMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.VREInstructionMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.VREPointIFRMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.VREPointMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.VRESegmentMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.VREStayInstructionMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.WarningSavePlanDialog;
import com.DradeNor.database.model.airports.Country;
import com.DradeNor.database.model.flightLog.FlightLogPoint;
import com.DradeNor.map.features.weather.WeatherRadarNotAvailableDialogFragment;
import com.DradeNor.webview.PageViewDialogFragment;
import com.DradeNor.webview.WebViewDialogFragment;

import dialogs.AccountDetailsPhoneConfirmedDialogFragment;
import dialogs.AccountDetailsPhoneNotConfirmedDialogFragment;
import dialogs.AccountDetailsPhoneNotUpdatedDialogFragment;
import dialogs.AccountDetailsPicNotUpdatedDialogFragment;
import dialogs.AccountDetailsPicUpdatedDialogFragment;
import dialogs.ActionProgressDialogWithCustomText;
import dialogs.AirportFetchingDialog;
import dialogs.DeleteAirportDialog;
import dialogs.DeleteAirportsDialog;
import dialogs.EditLogPointDialogFragment;
import dialogs.FinalFileCheckDialogFragment;
import dialogs.NoConnectionDialogFragment;
import dialogs.NotConnectedToInternetDialogFragment;
import dialogs.NotEnoughDataToFileDialog;
import dialogs.PlanFiledDialog;
import dialogs.SavingPlanProgressDialog;
import dialogs.ServicesDialogFragment;
import dialogs.TrialDialogFragment;
import dialogs.UpdatingAccountDetailsProgressDialog;

import java.util.List;
import java.util.Locale;

import screens.Flights.DelayDialogFragment;
import screens.SupportDialogFragment;
import screens.SupportDialogFragmentOld;

import unnamed.StayPart;
import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;
import unnamed.SpeedAltitudeInstruction;

import utils.CommonUrls;

import static androidx.lifecycle.Lifecycle.State.RESUMED;
import static utils.LogUtils.LOGD;
import static utils.LogUtils.LOGE;

/**
 * Responsible for showing dialogs for the app flow.
 */
public class DialogManager {

    /**
     * Log tag for the LOGD and LOGE calls in this class. It is never used as a fragment tag:
     * dialogs are registered under their own class tags, a literal string, or a title the caller
     * passes in.
     */
    public static final String TAG = "DialogManager";

    /**
     * Hide confirm email dialog.
     */
    public static void hideConfirmEmailDialog(@NonNull FragmentManager fragmentManager) {
        // @NonNull is only a lint hint, so a null manager can still arrive at run time. In that
        // case the method logs and returns without touching any dialog.
        if (fragmentManager == null) {
            LOGD(TAG, "hideConfirmEmailDialog fragmentManager is null");
            return;
        }

        // Looks up ConfirmEmailDialog.TAG, the same tag showConfirmEmailDialog registers under.
        // Only a dialog added through that method, or one added elsewhere with that tag, is
        // hidden.
        Fragment fragment = fragmentManager.findFragmentByTag(ConfirmEmailDialog.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            // Dismisses only while the dialog window exists and is visible; a registered fragment
            // whose dialog is not created or not showing is left alone. dismissAllowingStateLoss
            // is used so the call does not throw IllegalStateException when the host has already
            // saved its instance state.
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "ConfirmEmailDialog is dismissed");
            }
        }
    }

    /**
     * Same find-and-dismiss sequence as hideConfirmEmailDialog, keyed by
     * ErrorNFLDialogFragment.TAG, which showErrorNflDialog also uses when it shows the error.
     */
    public static void hideErrorNflDialog(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGD(TAG, "fragmentManager is null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(ErrorNFLDialogFragment.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "ErrorNFLDialogFragment is dismissed");
            }
        }
    }

    /**
     * Counterpart of showNflSavingInProgressDialog; both key on
     * SavingNFLInProgressDialogFragment.TAG. Call it when the save has finished or failed so the
     * progress dialog is taken down.
     */
    public static void hideNflSavingInProgressDialog(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGD(TAG, "fragmentManager is null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SavingNFLInProgressDialogFragment.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "SavingNFLInProgressDialogFragment is dismissed");
            }
        }
    }

    /**
     * Hides whatever dialog is registered under NoConnectionDialogFragment.TAG. That covers
     * dialogs added by both showNoInternetConnectionDialog overloads,
     * showSingleNoInternetConnectionDialog and showNotConnectedToInternetDialog, because all of
     * them use that tag.
     */
    public static void hideNoInternetConnectionDialog(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGD(TAG, "fragmentManager is null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(NoConnectionDialogFragment.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "no connection dialog is dismissed");
            }
        }
    }

    public static void hideProgressDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show Saving plan Progress dialog. FragmentManager can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SavingPlanProgressDialog.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "Final file check dialog is showing");
            }
        }
    }

    /**
     * Hides the progress dialog that the three-argument showProgressDialogWithTitle registers
     * under ActionProgressDialogWithCustomText.TAG. Progress dialogs shown under a caller-chosen
     * tag need one of the two tag-taking overloads instead.
     */
    public static void hideProgressDialogWithTitle(FragmentManager fragmentManager) {
        hideProgressDialogWithTitle(ActionProgressDialogWithCustomText.TAG, fragmentManager);
    }

    /**
     * Dismisses the save prompt added by showSaveNflDialog, found through
     * SaveNFLDialogFragment.TAG. It does nothing when that prompt is not on screen.
     */
    public static void hideSaveNflDialog(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGD(TAG, "fragmentManager is null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SaveNFLDialogFragment.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "SaveNFLDialogFragment is dismissed");
            }
        }
    }

    /**
     * Dismisses the confirmation shown by showSavedNflDialog, found through
     * SavedNFLDialogFragment.TAG, once it is no longer wanted.
     */
    public static void hideSavedNflDialog(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGD(TAG, "fragmentManager is null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SavedNFLDialogFragment.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "SavedNFLDialogFragment is dismissed");
            }
        }
    }

    /**
     * Uses the platform android.app FragmentManager, matching
     * showUpdateAccountDetailsProgressDialog. A fragment added through an androidx FragmentManager
     * is held by a different manager, so this lookup does not see it.
     */
    public static void hideUpdateAccountDetailsProgressDialog(@NonNull android.app.FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show UpdateAccountDetails Progress dialog. FragmentManager can't be null.");
            return;
        }

        android.app.Fragment fragment = fragmentManager.findFragmentByTag(UpdatingAccountDetailsProgressDialog.TAG);
        if (fragment != null) {
            android.app.DialogFragment dialogFragment = (android.app.DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "UpdateAccountDetails dialog is showing");
            }
        }
    }

    /**
     * Returns true only when a fragment exists under ActionProgressDialogWithCustomText.TAG and
     * its dialog is on screen. Progress dialogs registered under another tag, such as those from
     * the four-argument showProgressDialogWithTitle or showAirportFetchingDialog, are not
     * detected. A null manager yields false.
     */
    public static boolean isProgressDialogVisible(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "FragmentManager can't be null.");
            return false;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(ActionProgressDialogWithCustomText.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the dialog unless one under the same tag is already on screen. All three parts of the
     * check must hold: the fragment exists, its dialog is non-null, and isShowing is true. If the
     * fragment exists but its dialog is null or hidden, a new instance is still shown under the
     * same tag.
     */
    public static void showAirportDocumentsUpToDateDialog(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show AirportDocumentsUpToDate dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(AirportDocumentsUpToDateDialogFragment.TAG);
        // The lookup result is cast to DialogFragment, so the tag must belong to a dialog
        // fragment; any other fragment under that tag would fail the cast.
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "AirportDocumentsUpToDate dialog is showing");
        } else {
            // DialogFragment.show commits its transaction asynchronously, so a second call made
            // before that commit runs may not find this instance yet.
            // showSingleNoInternetConnectionDialog is the one method here that flushes the commit
            // at once.
            AirportDocumentsUpToDateDialogFragment.newInstance().show(fragmentManager, AirportDocumentsUpToDateDialogFragment.TAG);
        }
    }


    /**
     * The title doubles as the fragment tag, and message is the text the dialog displays. Dialogs
     * with different titles can therefore be shown at the same time. Each one is later addressed
     * by the same title, through updateAirportFetchingDialog to change its text or
     * hideProgressDialogWithTitle to close it.
     */
    public static void showAirportFetchingDialog(@NonNull FragmentManager fragmentManager,
                                                 @NonNull String title,
                                                 @NonNull String message,
                                                 @Nullable DialogInterface.OnCancelListener cancelListener) {
        // TextUtils.isEmpty counts both null and zero-length strings as empty, so an empty title
        // or message stops here. cancelListener may be null and is passed on unchanged.
        if (fragmentManager == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            LOGE(TAG, "Can't show AirportFetchingDialog. Required parameters can't be null.");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(title);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "Progress dialog is showing: TAG: " + title);
        } else {
            // The title is used as the fragment tag, which is why it must be non-empty.
            AirportFetchingDialog.newInstance(message, cancelListener).show(fragmentManager, title);
        }
    }

    /**
     * @param event - Advanced edit response
     */
    public static AlertDialog showAutorouteWarningsAlertDialog(Context context, EditPlanFinishedAdvancedEditEvent event, DialogInterface.OnClickListener listener) {
        // Returns null when context is null. Otherwise it returns the AlertDialog that
        // builder.show() has already put on screen, so the caller can keep it and dismiss it
        // later.
        if (context == null) {
            LOGE(TAG, "context is null");
            return null;
        }
        // The status read below, with its message and its list of warnings, comes from the
        // advanced-edit response carried by the event.
        ApiResponse response = event.getApiResponsePlanEdit();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive button hands control to the caller's listener, which decides what
        // continuing with the plan means.
        builder.setPositiveButton(R.string.lbl_continue_as_is, listener);
        // The negative button only closes the dialog, leaving the user where they were.
        builder.setNegativeButton(R.string.lbl_back_to_edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.lbl_warning);
        // Message layout: the status message, then for each warning an optional subject line
        // followed by its message line, each line ending in a newline. For status "Changed" and
        // warnings ("Sub A", "msg 1") and (empty subject, "msg 2"), the text becomes "Changed\nSub
        // A\nmsg 1\nmsg 2\n".
        StringBuilder sb = new StringBuilder();
        sb.append(response.getStatus().getMessage()).append("\n");
        for (Warning warning : response.getStatus().getWarnings()) {
            // An empty or null subject is skipped so no blank line appears, but the warning's
            // message is still appended.
            if (!TextUtils.isEmpty(warning.getSubject())) {
                sb.append(warning.getSubject()).append("\n");
            }
            sb.append(warning.getMessage()).append("\n");
        }
        builder.setMessage(sb.toString());
        // Not cancelable, so the back key and taps outside do nothing; the user has to pick one of
        // the two buttons.
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * Requires both the manager and the listener, since the listener is built into the new dialog.
     * The BusinessAccountSignUpDialog.TAG check keeps a second copy from stacking on top.
     */
    public static void showBusinessAccountSignUpDialog(FragmentManager fragmentManager,
                                                       OnActionClickListener listener) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show BusinessAccountSignUp dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(BusinessAccountSignUpDialog.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "BusinessAccountSignUp dialog is showing");
        } else {
            BusinessAccountSignUpDialog.newInstance(listener).show(fragmentManager, BusinessAccountSignUpDialog.TAG);
        }
    }

    /**
     * The email address is required along with the listener, and both go into the auto-login error
     * dialog when it is created.
     */
    public static void showConfirmEmailAutologinErrorDialog(FragmentManager fragmentManager,
                                                            String email,
                                                            OnActionClickListener listener) {

        if (fragmentManager == null || email == null || listener == null) {
            LOGE(TAG, "Can't show AutologinErrorDialog dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(ConfirmEmailAutoLoginErrorDialog.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "AutologinErrorDialog dialog is showing");
        } else {
            ConfirmEmailAutoLoginErrorDialog.newInstance(email, listener).show(fragmentManager, ConfirmEmailAutoLoginErrorDialog.TAG);
        }
    }

    /**
     * Registers under ConfirmEmailDialog.TAG, which is the tag hideConfirmEmailDialog looks for
     * when it closes this dialog.
     */
    public static void showConfirmEmailDialog(FragmentManager fragmentManager,
                                              String email,
                                              OnActionClickListener listener) {
        if (fragmentManager == null || email == null || listener == null) {
            LOGE(TAG, "Can't show ConfirmEmailDialog dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(ConfirmEmailDialog.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "ConfirmEmailDialog dialog is showing");
        } else {
            ConfirmEmailDialog.newInstance(email, listener).show(fragmentManager, ConfirmEmailDialog.TAG);
        }
    }

    /**
     * The guard requires email, but only the listener is handed to
     * ConfirmEmailErrorDialog.newInstance.
     */
    public static void showConfirmEmailErrorDialog(FragmentManager fragmentManager,
                                                   String email,
                                                   OnActionClickListener listener) {

        if (fragmentManager == null || email == null || listener == null) {
            LOGE(TAG, "Can't show ConfirmEmailErrorDialog dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(ConfirmEmailErrorDialog.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "ConfirmEmailErrorDialog dialog is showing");
        } else {
            ConfirmEmailErrorDialog.newInstance(listener).show(fragmentManager, ConfirmEmailErrorDialog.TAG);
        }
    }

    /**
     * Same show-once rule as showAirportDocumentsUpToDateDialog, keyed by DataMissingDialog.TAG.
     * The listener is required and is given to the new dialog.
     */
    public static void showDataMissingDialog(FragmentManager fragmentManager,
                                             OnActionClickListener listener) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show DataMissingDialog dialog. Params can't be null.");
            return;
        }

        Fragment f = fragmentManager.findFragmentByTag(DataMissingDialog.TAG);
        if (f != null && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
            LOGD(TAG, "DataMissing dialog is showing");
        } else {
            DataMissingDialog.newInstance(listener).show(fragmentManager, DataMissingDialog.TAG);
        }
    }

    /**
     * All four reference arguments must be non-null. The DCT menu gets both route points, the
     * removable flag and the listener through the Kotlin companion's newInstance.
     */
    public static void showDctVreDialog(@NonNull FragmentManager fragmentManager,
                                        @NonNull IRoutePoint mapRoutePoint, @NonNull IRoutePoint mapOtherRoutePoint,
                                        boolean mapDctRemovable,
                                        @NonNull VREBaseDialogActionListener listener) {
        if (fragmentManager == null || mapRoutePoint == null || mapOtherRoutePoint == null || listener == null) {
            LOGE(TAG, "Can't show Edit VRE dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(VREDctMenuDialog.TAG);
        if (fragment != null && ((VREDctMenuDialog) fragment).getDialog() != null && ((VREDctMenuDialog) fragment).getDialog().isShowing()) {
            LOGD(TAG, "Edit VRE dialog is showing");
        } else {
            VREDctMenuDialog.Companion.newInstance(mapRoutePoint, mapOtherRoutePoint, mapDctRemovable, listener).show(fragmentManager, VREDctMenuDialog.TAG);
        }
    }

    /**
     * Replaces rather than reuses: a delay dialog already registered under the literal
     * "delaydialog" tag is dismissed first, then a new one is shown. The new one goes through an
     * explicit transaction placed on the back stack, and show(ft, tag) commits that transaction.
     */
    public static void showDelayDialog(@NonNull FragmentManager fragmentManager, @NonNull String type, int minutes) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // prev and newFragment are the same lookup; prev decides whether anything needs
        // dismissing, and newFragment is the handle used to dismiss it.
        Fragment prev = fragmentManager.findFragmentByTag("delaydialog");
        DialogFragment newFragment = (DelayDialogFragment) fragmentManager.findFragmentByTag("delaydialog");
        if (prev != null) {
            newFragment.dismissAllowingStateLoss();
        }
        // addToBackStack(null) puts the unnamed transaction on the back stack, so popping the back
        // stack takes the dialog away again.
        ft.addToBackStack(null);

        // Create and show the dialog.
        newFragment = DelayDialogFragment.newInstance(type, minutes);
        // The tag passed here must stay "delaydialog" for the lookup above to find this dialog on
        // the next call.
        newFragment.show(ft, "delaydialog");
    }

    /**
     * airportName must be non-empty as well as non-null. For example, an empty name logs an error
     * and shows nothing.
     */
    public static void showDeleteAirportDialog(@NonNull FragmentManager fragmentManager, @NonNull String airportName,
                                               @NonNull OnActionClickListener listener) {
        if (fragmentManager == null || listener == null || TextUtils.isEmpty(airportName)) {
            LOGE(TAG, "Can't show DeleteAirport dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(DeleteAirportDialog.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null &&
                ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "'DeleteAirport' is showing");
        } else {
            DeleteAirportDialog.newInstance(airportName, listener).show(fragmentManager, DeleteAirportDialog.TAG);
        }
    }

    /**
     * Only the manager and listener are checked. countAirportsToDelete goes straight to
     * DeleteAirportsDialog.newInstance as given.
     */
    public static void showDeleteAirportsDialog(@NonNull FragmentManager fragmentManager, int countAirportsToDelete,
                                                @NonNull OnActionClickListener listener) {
        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show DeleteAirports dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(DeleteAirportsDialog.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null &&
                ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "'DeleteAirports' is showing");
        } else {
            DeleteAirportsDialog.newInstance(countAirportsToDelete, listener).show(fragmentManager, DeleteAirportsDialog.TAG);
        }
    }

    /**
     * flightId must be positive. For example, 0 or -1 fails the guard and only logs an error, just
     * as a missing manager or listener does.
     */
    public static void showDeleteFlightConfirmationDialog(FragmentManager fragmentManager,
                                                          int flightId,
                                                          DeleteFlightConfirmationDialog.ActionListener listener) {

        if (fragmentManager == null || listener == null || flightId <= 0) {
            LOGE(TAG, "Can't show DeleteFlightConfirmationDialog. Params can't be null.");
            return;
        }

        Fragment f = fragmentManager.findFragmentByTag(DeleteFlightConfirmationDialog.TAG);
        if (f != null && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
            LOGD(TAG, "DeleteFlightConfirmationDialog dialog is showing");
        } else {
            DeleteFlightConfirmationDialog.newInstance(flightId, listener).show(fragmentManager, DeleteFlightConfirmationDialog.TAG);
        }
    }

    /**
     * The country is required. Note that newInstance takes the listener before the country, the
     * reverse of this method's parameter order.
     */
    public static void showDownloadUpdateCountryDialog(@NonNull FragmentManager fragmentManager,
                                                       @NonNull AirportDownloadUpdateCountryDialogFragment.OnOptionClickListener listener,
                                                       @NonNull Country country) {
        if (fragmentManager == null || listener == null || country == null) {
            LOGE(TAG, "Can't show AirportDownloadUpdateCountryDialogFragment dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(AirportDownloadUpdateCountryDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "AirportDownloadUpdateCountryDialogFragment dialog is showing");
        } else {
            AirportDownloadUpdateCountryDialogFragment.newInstance(listener, country).show(fragmentManager, AirportDownloadUpdateCountryDialogFragment.TAG);
        }
    }

    /**
     * Only the current log point and the events callback are required. The previous and next
     * points may be null and are forwarded to the edit dialog as given.
     */
    public static void showEditLogPointDialog(@NonNull FragmentManager fragmentManager,
                                              @NonNull FlightLogPoint mapLogPoint,
                                              @Nullable FlightLogPoint mapPreviousLogPoint,
                                              @Nullable FlightLogPoint mapNextLogPoint,
                                              @NonNull EditLogPointDialogFragment.OnEditLogPointEvents events) {
        if (fragmentManager == null || mapLogPoint == null || events == null) {
            LOGE(TAG, "Can't show 'edit log point' dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(EditLogPointDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null &&
                ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "'edit log point' is showing");
        } else {
            EditLogPointDialogFragment.newInstance(mapLogPoint, mapPreviousLogPoint, mapNextLogPoint, events).show(fragmentManager, EditLogPointDialogFragment.TAG);
        }
    }

    /**
     * Only the listener and stayPart are given to EditStayDialogFragment; mapPoint takes part in
     * the argument check but is not passed to the dialog.
     */
    public static void showEditStayVREDialog(@NonNull FragmentManager fragmentManager, IRoutePoint mapPoint,
                                             @NonNull StayPart stayPart,
                                             @NonNull OnApplyStayListener listener) {
        if (fragmentManager == null || mapPoint == null || stayPart == null || listener == null) {
            LOGE(TAG, "Can't show showEditStayVRE dialog. All the parameters are required!");
        }
        Fragment fragment = fragmentManager.findFragmentByTag(EditStayDialogFragment.TAG);
        if (fragment != null && ((EditStayDialogFragment) fragment).getDialog() != null && ((EditStayDialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "EditStay dialog is showing");
        } else {
            EditStayDialogFragment.Companion.newInstance(listener, stayPart).show(fragmentManager, EditStayDialogFragment.TAG);
        }
    }

    /**
     * Opens the instruction menu for one route part under VREInstructionMenuDialog.TAG. The
     * listener here is the SimpleVREBaseDialogActionListener type rather than
     * VREBaseDialogActionListener.
     */
    public static void showEditVREInstructionDialog(@NonNull FragmentManager fragmentManager,
                                                    @NonNull RoutePart routePart,
                                                    @NonNull SimpleVREBaseDialogActionListener listener) {
        if (fragmentManager == null || routePart == null || listener == null) {
            LOGE(TAG, "Can't show Edit VRE dialog. All the parameters are required!");
        }
        Fragment fragment = fragmentManager.findFragmentByTag(VREInstructionMenuDialog.TAG);
        if (fragment != null && ((VREInstructionMenuDialog) fragment).getDialog() != null && ((VREInstructionMenuDialog) fragment).getDialog().isShowing()) {
            LOGD(TAG, "Edit VRE dialog is showing");
        } else {
            VREInstructionMenuDialog.Companion.newInstance(routePart, listener).show(fragmentManager, VREInstructionMenuDialog.TAG);
        }
    }

    /**
     * Opens InsertAfterWaypointDialogFragment in its edit mode through newInstanceEdit. The insert
     * and search modes share the same tag, so while any of the three is on screen, requests for
     * the others are ignored too.
     */
    public static void showEditWaypointDialog(@NonNull FragmentManager fragmentManager, @Nullable RoutePart mapCurrentRoutePart,
                                              @NonNull OnSelectPointListener onSelectPointListener,
                                              @NonNull OnPickPointOnMapListener onPickPointOnMapListener) {
        if (fragmentManager == null || onSelectPointListener == null || onPickPointOnMapListener == null) {
            LOGE(TAG, "Can't show InsertAfterWaypointDialogFragment EDIT dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(InsertAfterWaypointDialogFragment.TAG);
        if (fragment != null && ((InsertAfterWaypointDialogFragment) fragment).getDialog() != null && ((InsertAfterWaypointDialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "InsertAfterWaypointDialogFragment dialog is showing");
        } else {
            InsertAfterWaypointDialogFragment.newInstanceEdit(mapCurrentRoutePart, onSelectPointListener, onPickPointOnMapListener).show(fragmentManager, InsertAfterWaypointDialogFragment.TAG);
        }
    }

    /**
     * Plain framework AlertDialog with the high-accuracy message. The positive button opens the
     * system location settings and the negative button only closes. It is not a fragment, so no
     * tag check stops a second copy.
     */
    public static void showEnableGpsLocationProviderDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.frg_charts_dialog_msg_enable_high_accuracy)
                .setPositiveButton(R.string.frg_charts_dialog_enable_location_button_settings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // ACTION_LOCATION_SOURCE_SETTINGS opens the system screen where
                                // location providers and modes are switched on.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // context is the method parameter captured by the anonymous
                                // listener; Java allows this because it is effectively final.
                                context.startActivity(intent);
                            }
                        }).setNegativeButton(R.string.frg_charts_dialog_enable_location_button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Returns without showing anything on a null context. Otherwise it shows the same two-button
     * framework AlertDialog as showEnableGpsLocationProviderDialog, with the general
     * enable-location message instead.
     */
    public static void showEnableLocationDialog(Context context) {
        if (context == null) {
            LOGE(TAG, "context is null");
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.frg_charts_dialog_msg_enable_location)
                .setPositiveButton(R.string.frg_charts_dialog_enable_location_button_settings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.frg_charts_dialog_enable_location_button_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    /**
     * Requires the manager and the error listener, which goes into the new dialog; the tag check
     * prevents stacking copies.
     */
    public static void showErrorBusinessAccountSignUpDialog(FragmentManager fragmentManager,
                                                            OnErrorBusinessAccountSignUpDialogListener listener) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show ErrorBusinessAccountSignUpDialog dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(ErrorBusinessAccountSignUpDialog.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "ErrorBusinessAccountSignUpDialog dialog is showing");
        } else {
            ErrorBusinessAccountSignUpDialog.newInstance(listener).show(fragmentManager, ErrorBusinessAccountSignUpDialog.TAG);
        }
    }

    /**
     * Counterpart of hideErrorNflDialog under ErrorNFLDialogFragment.TAG. The dialog is created
     * without arguments.
     */
    public static void showErrorNflDialog(@NonNull FragmentManager fragmentManager) {

        if (fragmentManager == null) {
            LOGE(TAG, "Can't show ErrorNfl dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(ErrorNFLDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "ErrorNfl dialog is showing");
        } else {
            ErrorNFLDialogFragment.newInstance().show(fragmentManager, ErrorNFLDialogFragment.TAG);
        }
    }

    /**
     * Insert mode of InsertAfterWaypointDialogFragment. mapPreviousRoutePoint may be null and goes
     * to newInstanceInsert as is; both listeners are required.
     */
    public static void showInsertAfterWaypointDialog(@NonNull FragmentManager fragmentManager, @Nullable IRoutePoint mapPreviousRoutePoint,
                                                     @NonNull OnSelectPointListener onSelectPointListener,
                                                     @NonNull OnPickPointOnMapListener onPickPointOnMapListener) {
        if (fragmentManager == null || onSelectPointListener == null || onPickPointOnMapListener == null) {
            LOGE(TAG, "Can't show InsertAfterWaypointDialogFragment INSERT dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(InsertAfterWaypointDialogFragment.TAG);
        if (fragment != null && ((InsertAfterWaypointDialogFragment) fragment).getDialog() != null && ((InsertAfterWaypointDialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "InsertAfterWaypointDialogFragment dialog is showing");
        } else {
            InsertAfterWaypointDialogFragment.newInstanceInsert(mapPreviousRoutePoint, onSelectPointListener, onPickPointOnMapListener).show(fragmentManager, InsertAfterWaypointDialogFragment.TAG);
        }
    }


    /**
     * Builds the insert-stay dialog from the listener and the route part through the Kotlin
     * companion factory, and registers it under InsertStayDialogFragment.TAG.
     */
    public static void showInsertStayDialog(@NonNull FragmentManager fragmentManager, @NonNull RoutePart part,
                                            @NonNull OnApplyStayListener listener) {
        if (fragmentManager == null || part == null || listener == null) {
            LOGE(TAG, "Can't show showInsertWaypoint dialog. All the parameters are required!");
        }
        Fragment fragment = fragmentManager.findFragmentByTag(InsertStayDialogFragment.TAG);
        if (fragment != null && ((StayDialogFragment) fragment).getDialog() != null && ((StayDialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "InsertStay dialog is showing");
        } else {
            InsertStayDialogFragment.Companion.newInstance(listener, part).show(fragmentManager, InsertStayDialogFragment.TAG);
        }
    }

    /**
     * The search history item is the only optional input; the previous point, the predefined point
     * list and the listener are required. An empty predefined list still passes, because only null
     * is checked.
     */
    public static void showInsertWaypointDialog(@NonNull FragmentManager fragmentManager, @NonNull IRoutePoint mapPreviousRoutePoint, @Nullable RoutePointItem mapSearchHistoryItem, @NonNull List<RoutePointItem> mapPredefinedPointList, @NonNull OnInsertWaypointListener onInsertWaypointListener) {
        if (fragmentManager == null || mapPreviousRoutePoint == null || mapPredefinedPointList == null || onInsertWaypointListener == null) {
            LOGE(TAG, "Can't show showInsertWaypoint dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(InsertWaypointDialogFragment.TAG);
        if (fragment != null && ((InsertWaypointDialogFragment) fragment).getDialog() != null && ((InsertWaypointDialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "InsertWaypoint dialog is showing");
        } else {
            InsertWaypointDialogFragment.newInstance(mapPreviousRoutePoint, mapSearchHistoryItem, mapPredefinedPointList, onInsertWaypointListener).show(fragmentManager, InsertWaypointDialogFragment.TAG);
        }
    }

    /**
     * Opens the stay-instruction menu for the given route part, with the listener that receives
     * the chosen action, under VREStayInstructionMenuDialog.TAG.
     */
    public static void showInstructionStayVREDialog(@NonNull FragmentManager fragmentManager, @NonNull RoutePart routePart,
                                                    @NonNull VREBaseDialogActionListener listener, boolean isFirstStay) {
        if (fragmentManager == null || routePart == null || listener == null) {
            LOGE(TAG, "Can't show showInsertWaypoint dialog. All the parameters are required!");
        }
        Fragment fragment = fragmentManager.findFragmentByTag(VREStayInstructionMenuDialog.TAG);
        if (fragment != null && ((VREStayInstructionMenuDialog) fragment).getDialog() != null && ((VREStayInstructionMenuDialog) fragment).getDialog().isShowing()) {
            LOGD(TAG, "EditStay dialog is showing");
        } else {
            VREStayInstructionMenuDialog.Companion.newInstance(routePart, listener).show(fragmentManager, VREStayInstructionMenuDialog.TAG);
        }
    }

    /**
     * The cancel listener is required and goes into the progress dialog, so the caller hears when
     * the user cancels. Pair it with hideNflSavingInProgressDialog to close the dialog when saving
     * ends.
     */
    public static void showNflSavingInProgressDialog(@NonNull FragmentManager fragmentManager,
                                                     @NonNull DialogInterface.OnCancelListener listener) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show NflSavingInProgress dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SavingNFLInProgressDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "NflSavingInProgress dialog is showing");
        } else {
            SavingNFLInProgressDialogFragment.newInstance(listener).show(fragmentManager, SavingNFLInProgressDialogFragment.TAG);
        }
    }

    /**
     * Shows only while the caller's lifecycle state is RESUMED. isAtLeast(RESUMED) is false for
     * STARTED, CREATED, INITIALIZED and DESTROYED, so a screen in any of those states gets no
     * dialog and the request is dropped rather than queued.
     */
    public static void showNoInternetConnectionDialog(Lifecycle.State currentState,
                                                      @NonNull FragmentManager fragmentManager) {

        if (fragmentManager == null || !currentState.isAtLeast(RESUMED)) {
            LOGE(TAG, "fragmentManager is null or Screen is paused");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(NoConnectionDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "NoConnectionDialogFragment is showing");
        } else {
            NoConnectionDialogFragment.newInstance().show(fragmentManager, NoConnectionDialogFragment.TAG);
        }
    }

    /**
     * msg is not checked and is passed to NoInternetConnectionDialogNew as given. That dialog's
     * tag is its own, not NoConnectionDialogFragment.TAG, so hideNoInternetConnectionDialog does
     * not affect it.
     */
    public static void showNoInternetConnectionNewDialog(FragmentManager fragmentManager, String msg) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show NoInternetConnectionDialogNew. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(NoInternetConnectionDialogNew.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "NoInternetConnectionDialogNew dialog is showing");
        } else {
            NoInternetConnectionDialogNew.newInstance(msg).show(fragmentManager, NoInternetConnectionDialogNew.TAG);
        }
    }

    /**
     * Shows NotConnectedToInternetDialogFragment without first looking for an existing one. It
     * uses NoConnectionDialogFragment.TAG rather than a tag of its own, so
     * hideNoInternetConnectionDialog and the existing-dialog checks of the other no-connection
     * methods look up the same tag.
     */
    public static void showNotConnectedToInternetDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "fragmentManager is null");
            return;
        }

        NotConnectedToInternetDialogFragment.newInstance().show(fragmentManager, NoConnectionDialogFragment.TAG);
    }

    /**
     * Requires the manager and listener; the new NotEnoughDataToFileDialog receives the listener
     * and is keyed by its own class tag.
     */
    public static void showNotEnoughDataToFileDialog(@NonNull FragmentManager fragmentManager,
                                                          @NonNull OnActionClickListener listener) {
        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show 'edit log point' dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(NotEnoughDataToFileDialog.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null &&
                ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "'edit log point' is showing");
        } else {
            NotEnoughDataToFileDialog.newInstance(listener).show(fragmentManager, NotEnoughDataToFileDialog.TAG);
        }
    }

    /**
     * The nested checks reduce to the usual rule: a new PlanFiledDialog is shown unless one under
     * PlanFiledDialog.TAG is on screen. Both else branches make the same call.
     */
    public static void showPlanFiledDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show dialog. FragmentManager can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(PlanFiledDialog.TAG);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                LOGD(TAG, "Progress dialog is showing");
            } else {
                PlanFiledDialog.newInstance().show(fragmentManager, PlanFiledDialog.TAG);
            }
        } else {
            PlanFiledDialog.newInstance().show(fragmentManager, PlanFiledDialog.TAG);
        }
    }

    /**
     * Here title is the text shown inside the dialog, not its tag. It becomes the text argument of
     * the four-argument overload, while ActionProgressDialogWithCustomText.TAG is used as the tag.
     * Pair it with hideProgressDialogWithTitle(FragmentManager) and isProgressDialogVisible, which
     * look up that same tag.
     */
    public static void showProgressDialogWithTitle(Lifecycle.State currentState,
                                                   FragmentManager fragmentManager,
                                                   String title) {
        showProgressDialogWithTitle(currentState, ActionProgressDialogWithCustomText.TAG, fragmentManager, title);
    }

    public static void showRefreshAirportsDialog(FragmentManager fragmentManager,
                                                 @NonNull OnActionClickListener listener,
                                                 @NonNull String airportName,
                                                 @NonNull String notificationText,
                                                 @IntRange(from = 1, to = Integer.MAX_VALUE) int count,
                                                 @IntRange(from = 0, to = Integer.MAX_VALUE) int progress,
                                                 @NonNull String downloadCountAirports,
                                                 @NonNull String downloadCurrentAirport,
                                                 @NonNull String remainingTime) {
        if (fragmentManager == null || listener == null || TextUtils.isEmpty(airportName) || TextUtils.isEmpty(notificationText)
                || count <= 0 || TextUtils.isEmpty(downloadCountAirports) || TextUtils.isEmpty(downloadCountAirports) || TextUtils.isEmpty(downloadCurrentAirport)) {
            LOGE(TAG, "Can't show RefreshAirports dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(DownloadAirportsDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null &&
                ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "RefreshAirports dialog is showing");
        } else {
            // All eight values go to the download dialog in this order; its tag is
            // DownloadAirportsDialogFragment.TAG, so a dialog already on screen is left as it is
            // and not refreshed.
            DownloadAirportsDialogFragment.newInstance(listener, airportName, notificationText, count, progress, downloadCountAirports, downloadCurrentAirport, remainingTime).show(fragmentManager, DownloadAirportsDialogFragment.TAG);
        }
    }

    /**
     * Shows the final check before filing. The manager and listener are checked first, then the
     * draft, and each failure logs its own message.
     */
    public static void showSaveAndFileConfirmDialog(FragmentManager fragmentManager,
                                                    boolean isNetworkConnected,
                                                    boolean isUserVerified,
                                                    PlanDraft mapPlanDraft,
                                                    FinalFileCheckDialogFragment.Listener listener,
                                                    boolean isStandardRate, boolean enabledConvertToEFPL) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show FinalFileCheckDialogFragment. Parameters can't be null.");
            return;
        }
        if (mapPlanDraft == null) {
            LOGE(TAG, "Draft should be valid");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(FinalFileCheckDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "Final file check dialog is showing");
        } else {
            // newInstance takes isUserVerified before isNetworkConnected, the reverse of this
            // method's parameter order, so keep the two booleans matched by name when editing
            // either call.
            FinalFileCheckDialogFragment.newInstance(isUserVerified, isNetworkConnected, mapPlanDraft, listener, isStandardRate, enabledConvertToEFPL)
                    .show(fragmentManager, FinalFileCheckDialogFragment.TAG);
        }
    }

    /**
     * Counterpart of hideSaveNflDialog under SaveNFLDialogFragment.TAG; the listener is required
     * and receives the user's choice.
     */
    public static void showSaveNflDialog(@NonNull FragmentManager fragmentManager,
                                         @NonNull OnActionClickListener listener) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show SaveNfl dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SaveNFLDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "SaveNfl dialog is showing");
        } else {
            SaveNFLDialogFragment.newInstance(listener).show(fragmentManager, SaveNFLDialogFragment.TAG);
        }
    }

    /**
     * Shows the saved confirmation under SavedNFLDialogFragment.TAG; hideSavedNflDialog removes it
     * through that tag.
     */
    public static void showSavedNflDialog(@NonNull FragmentManager fragmentManager) {

        if (fragmentManager == null) {
            LOGE(TAG, "Can't show SavedNfl dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SavedNFLDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "SavedNfl dialog is showing");
        } else {
            SavedNFLDialogFragment.newInstance().show(fragmentManager, SavedNFLDialogFragment.TAG);
        }
    }

    /**
     * title is handed to the dialog unchecked. The fragment tag is SavingPlanProgressDialog.TAG,
     * which hideProgressDialog uses to dismiss it.
     */
    public static void showSavingPlanProgressDialog(FragmentManager fragmentManager, String title) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show Saving plan Progress dialog. FragmentManager can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SavingPlanProgressDialog.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "Final file check dialog is showing");
        } else {
            SavingPlanProgressDialog.newInstance(title).show(fragmentManager, SavingPlanProgressDialog.TAG);
        }
    }

    /**
     * Search mode through newSearch needs only the select listener; no map-pick listener is
     * involved. It shares InsertAfterWaypointDialogFragment.TAG with the insert and edit modes.
     */
    public static void showSearchPointDialog(@NonNull FragmentManager fragmentManager,
                                             @NonNull OnSelectPointListener onSelectPointListener) {
        if (fragmentManager == null || onSelectPointListener == null) {
            LOGE(TAG, "Can't show InsertAfterWaypointDialogFragment SEARCH dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(InsertAfterWaypointDialogFragment.TAG);
        if (fragment != null && ((InsertAfterWaypointDialogFragment) fragment).getDialog() != null && ((InsertAfterWaypointDialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "InsertAfterWaypointDialogFragment dialog is showing");
        } else {
            InsertAfterWaypointDialogFragment.newSearch(onSelectPointListener).show(fragmentManager, InsertAfterWaypointDialogFragment.TAG);
        }
    }

    /**
     * Only the manager is checked; the order listener goes to newInstance as given. Both show
     * branches make the same call, as in showPlanFiledDialog.
     */
    public static void showServicesDialog(@NonNull FragmentManager fragmentManager,
                                          @NonNull ServicesDialogFragment.OnOrderClickListener listener) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show Services dialog. FragmentManager can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(ServicesDialogFragment.TAG);
        if (fragment != null) {
            ServicesDialogFragment dialogFragment = (ServicesDialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                LOGD(TAG, "Services dialog is showing");
            } else {
                ServicesDialogFragment.newInstance(listener).show(fragmentManager, ServicesDialogFragment.TAG);
            }
        } else {
            ServicesDialogFragment.newInstance(listener).show(fragmentManager, ServicesDialogFragment.TAG);
        }
    }

    /**
     * Resolves messageId to text with context.getString, then hands it to the String overload,
     * which inflates the custom layout and shows it.
     */
    public static void showSimpleOldDesignDialog(@NonNull Context context,
                                                 @StringRes int titleId, @StringRes int messageId,
                                                 @StringRes int buttonTextId) {
        showSimpleOldDesignDialog(context, titleId, context.getString(messageId), buttonTextId);
    }

    /**
     * Inverted form of the usual guard: it shows a dialog when no fragment is registered under the
     * tag, when its dialog is null, or when that dialog is hidden.
     */
    public static void showSingleNoInternetConnectionDialog(@NonNull FragmentManager fragmentManager) {

        if (fragmentManager == null) {
            LOGE(TAG, "fragmentManager is null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(NoConnectionDialogFragment.TAG);
        if (fragment == null || ((DialogFragment) fragment).getDialog() == null || !((DialogFragment) fragment).getDialog().isShowing()) {
            NoConnectionDialogFragment.newInstance().show(fragmentManager, NoConnectionDialogFragment.TAG);
            // executePendingTransactions runs the asynchronous show commit at once, so the
            // fragment is registered before this method returns and an immediate second call finds
            // it instead of adding another. It must not be called while the manager is already
            // executing transactions.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The existing instruction may be null and goes to newInstance as is; the current route point
     * and the apply listener are the arguments named in the check.
     */
    public static void showSpeedAltitudeChangeDialog(@NonNull FragmentManager fragmentManager, @Nullable SpeedAltitudeInstruction mapSpeedAltitudeInstruction,
                                                     @NonNull IRoutePoint mapCurrentRoutePoint,
                                                     @NonNull OnApplySpeedAltitudeListener onApplySpeedAltitudeListener) {
        if (fragmentManager == null || mapCurrentRoutePoint == null || onApplySpeedAltitudeListener == null) {
            LOGE(TAG, "Can't show showSpeedAltitudeChangeDialog dialog. All the parameters are required!");
        }
        Fragment fragment = fragmentManager.findFragmentByTag(SpeedAltitudeChangeDialogFragment.TAG);
        if (fragment != null && ((SpeedAltitudeChangeDialogFragment) fragment).getDialog() != null && ((SpeedAltitudeChangeDialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "InsertStay dialog is showing");
        } else {
            SpeedAltitudeChangeDialogFragment.newInstance(mapSpeedAltitudeInstruction, mapCurrentRoutePoint, onApplySpeedAltitudeListener).show(fragmentManager, SpeedAltitudeChangeDialogFragment.TAG);
        }
    }

    /**
     * Creates StayLimitDialogFragment with its constructor instead of a factory, so the dialog
     * gets no arguments. The tag comes from the Kotlin companion's getTAG().
     */
    public static void showStayLimitDialog(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show Stay limit dialog. All the parameters are required!");
        }
        Fragment fragment = fragmentManager.findFragmentByTag(StayLimitDialogFragment.Companion.getTAG());
        if (fragment != null && ((StayLimitDialogFragment) fragment).getDialog() != null && ((StayLimitDialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "Stay Limit dialog is showing");
        } else {
            new StayLimitDialogFragment().show(fragmentManager, StayLimitDialogFragment.Companion.getTAG());
        }
    }

    /**
     * Platform FragmentManager overload that shows SupportDialogFragmentOld. The androidx overload
     * near the end of the class shows SupportDialogFragment; which one runs depends only on the
     * manager type the caller passes.
     */
    public static void showSupportDialog(@NonNull android.app.FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show SupportDialog dialog. FragmentManager can't be null.");
            return;
        }

        android.app.Fragment fragment = fragmentManager.findFragmentByTag(SupportDialogFragmentOld.TAG);
        if (fragment != null && ((android.app.DialogFragment) fragment).getDialog() != null && ((android.app.DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "SupportDialog dialog is showing");
        } else {
            SupportDialogFragmentOld.newInstance().show(fragmentManager, SupportDialogFragmentOld.TAG);
        }
    }

    /**
     * Shows the tap-on-map action dialog for routePart and the tapped Location. Only the manager
     * and listener are checked before the dialog is built.
     */
    public static void showTapOnMapDialog(@NonNull FragmentManager fragmentManager,
                                          @NonNull RoutePart routePart, @NonNull Location point,
                                          @NonNull TapOnMapDialog.OnActionChooseListener listener) {
        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show VREDialog dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(TapOnMapDialog.TAG);
        if (fragment != null && ((TapOnMapDialog) fragment).getDialog() != null && ((TapOnMapDialog) fragment).getDialog().isShowing()) {
            LOGD(TAG, "VREPointMenuDialog dialog is showing");
        } else {
            TapOnMapDialog.newInstance(routePart, point, listener).show(fragmentManager, TapOnMapDialog.TAG);
        }
    }

    /**
     * IFR variant with its own class and tag. Its listener type is
     * TapOnMapDialog.OnActionChooseListener, shared with the non-IFR dialog.
     */
    public static void showTapOnMapIFRDialog(@NonNull FragmentManager fragmentManager,
                                             @NonNull RoutePart routePart, @NonNull Location point,
                                             @NonNull TapOnMapDialog.OnActionChooseListener listener) {
        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show TapOnMapIFRDialog dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(TapOnMapIFRDialog.TAG);
        if (fragment != null && ((TapOnMapIFRDialog) fragment).getDialog() != null && ((TapOnMapIFRDialog) fragment).getDialog().isShowing()) {
            LOGD(TAG, "TapOnMapIFRDialog dialog is showing");
        } else {
            TapOnMapIFRDialog.newInstance(routePart, point, listener).show(fragmentManager, TapOnMapIFRDialog.TAG);
        }
    }

    /**
     * Uses the literal tag "trial_dialog". Any other lookup of this dialog must use exactly that
     * string, since TrialDialogFragment's own tag is not used.
     */
    public static void showTrialDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "fragmentManager is null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag("trial_dialog");
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "trialDialogFragment is showing");
        } else {
            TrialDialogFragment.newInstance().show(fragmentManager, "trial_dialog");
        }
    }

    /**
     * This and the next four account-details result dialogs each take the platform android.app
     * FragmentManager and their own class tag, and none takes arguments.
     */
    public static void showUpdateAccountDetailsPhoneConfirmed(android.app.FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show UpdateAccountDetailsPhoneConfirmed dialog. FragmentManager can't be null.");
            return;
        }

        android.app.Fragment fragment = fragmentManager.findFragmentByTag(AccountDetailsPhoneConfirmedDialogFragment.TAG);
        if (fragment != null && ((android.app.DialogFragment) fragment).getDialog() != null && ((android.app.DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UpdateAccountDetailsPhoneConfirmed dialog is showing");
        } else {
            AccountDetailsPhoneConfirmedDialogFragment.newInstance().show(fragmentManager, AccountDetailsPhoneConfirmedDialogFragment.TAG);
        }
    }

    /**
     * Result dialog for a phone number that was not confirmed; same platform-manager show-once
     * rule as the confirmed case.
     */
    public static void showUpdateAccountDetailsPhoneNotConfirmed(android.app.FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show UpdateAccountDetailsPhoneNotConfirmed dialog. FragmentManager can't be null.");
            return;
        }

        android.app.Fragment fragment = fragmentManager.findFragmentByTag(AccountDetailsPhoneNotConfirmedDialogFragment.TAG);
        if (fragment != null && ((android.app.DialogFragment) fragment).getDialog() != null && ((android.app.DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UpdateAccountDetailsPhoneNotConfirmed dialog is showing");
        } else {
            AccountDetailsPhoneNotConfirmedDialogFragment.newInstance().show(fragmentManager, AccountDetailsPhoneNotConfirmedDialogFragment.TAG);
        }
    }

    /**
     * Result dialog for a phone update that did not go through, keyed by
     * AccountDetailsPhoneNotUpdatedDialogFragment.TAG.
     */
    public static void showUpdateAccountDetailsPhoneNotUpdated(android.app.FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show UpdateAccountDetailsPhoneNotUpdated dialog. FragmentManager can't be null.");
            return;
        }

        android.app.Fragment fragment = fragmentManager.findFragmentByTag(AccountDetailsPhoneNotUpdatedDialogFragment.TAG);
        if (fragment != null && ((android.app.DialogFragment) fragment).getDialog() != null && ((android.app.DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UpdateAccountDetailsPhoneNotUpdated dialog is showing");
        } else {
            AccountDetailsPhoneNotUpdatedDialogFragment.newInstance().show(fragmentManager, AccountDetailsPhoneNotUpdatedDialogFragment.TAG);
        }
    }

    /**
     * Result dialog for a picture update that did not go through, on the platform manager.
     */
    public static void showUpdateAccountDetailsPicNotUpdated(android.app.FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show UpdateAccountDetailsPicNotUpdated dialog. FragmentManager can't be null.");
            return;
        }

        android.app.Fragment fragment = fragmentManager.findFragmentByTag(AccountDetailsPicNotUpdatedDialogFragment.TAG);
        if (fragment != null && ((android.app.DialogFragment) fragment).getDialog() != null && ((android.app.DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UpdateAccountDetailsPicNotUpdated dialog is showing");
        } else {
            AccountDetailsPicNotUpdatedDialogFragment.newInstance().show(fragmentManager, AccountDetailsPicNotUpdatedDialogFragment.TAG);
        }
    }

    /**
     * Result dialog for a picture update that succeeded, on the platform manager.
     */
    public static void showUpdateAccountDetailsPicUpdated(android.app.FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show UpdateAccountDetailsPicUpdated dialog. FragmentManager can't be null.");
            return;
        }

        android.app.Fragment fragment = fragmentManager.findFragmentByTag(AccountDetailsPicUpdatedDialogFragment.TAG);
        if (fragment != null && ((android.app.DialogFragment) fragment).getDialog() != null && ((android.app.DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UpdateAccountDetailsPicUpdated dialog is showing");
        } else {
            AccountDetailsPicUpdatedDialogFragment.newInstance().show(fragmentManager, AccountDetailsPicUpdatedDialogFragment.TAG);
        }
    }

    /**
     * Pairs with hideUpdateAccountDetailsProgressDialog through
     * UpdatingAccountDetailsProgressDialog.TAG; both work on the platform manager.
     */
    public static void showUpdateAccountDetailsProgressDialog(@NonNull android.app.FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show UpdateAccountDetails Progress dialog. FragmentManager can't be null.");
            return;
        }

        android.app.Fragment fragment = fragmentManager.findFragmentByTag(UpdatingAccountDetailsProgressDialog.TAG);
        if (fragment != null && ((android.app.DialogFragment) fragment).getDialog() != null && ((android.app.DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UpdateAccountDetails dialog is showing");
        } else {
            UpdatingAccountDetailsProgressDialog.newInstance().show(fragmentManager, UpdatingAccountDetailsProgressDialog.TAG);
        }
    }

    /**
     * Method shows update available dialog.
     *
     * @param context      context to show the dialog in
     * @param versionOfApi to be shown in dialog message
     */
    public static void showUpdateAvailableDialog(final Context context, final String versionOfApi) {

        // Built with the AppCompat AlertDialog, unlike the framework AlertDialog used by the
        // location dialogs above.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.dlg_update_title);
        // Locale.US fixes the formatting rules used by String.format regardless of the device
        // locale. versionOfApi is the only format argument for the dlg_update_message text.
        builder.setMessage(String.format(Locale.US, context.getString(R.string.dlg_update_message), versionOfApi));

        builder.setPositiveButton(R.string.dlg_update_btn_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Tries CommonUrls.UPDATE_MARKET_URL first. If no installed activity can handle
                // that URI, startActivity throws ActivityNotFoundException and
                // CommonUrls.APPLICATION_MARKET_URL is opened instead.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUrls.UPDATE_MARKET_URL)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(CommonUrls.APPLICATION_MARKET_URL)));
                }
            }
        });

        builder.setNegativeButton(R.string.dlg_update_btn_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable: the back key and outside taps are ignored, so the user must press one of
        // the two buttons.
        builder.setCancelable(false);

        androidx.appcompat.app.AlertDialog normalCheckIn = builder.create();
        normalCheckIn.show();
    }

    /**
     * Requires the manager and the action listener, which the upload actions dialog reports to;
     * the tag check keeps a single copy on screen.
     */
    public static void showUploadDocActionsDialog(FragmentManager fragmentManager,
                                                  UploadDocDialogFragment.ActionListener listener) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show UploadDocDialogFragment. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(UploadDocDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UploadDocDialogFragment dialog is showing");
        } else {
            UploadDocDialogFragment.newInstance(listener).show(fragmentManager, UploadDocDialogFragment.TAG);
        }
    }

    /**
     * Shows the upload failure dialog without arguments under UploadDocFailFragment.TAG.
     */
    public static void showUploadDocFailDialog(FragmentManager fragmentManager) {

        if (fragmentManager == null) {
            LOGE(TAG, "Can't show UploadDocFailFragment. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(UploadDocFailFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UploadDocFailFragment dialog is showing");
        } else {
            UploadDocFailFragment.newInstance().show(fragmentManager, UploadDocFailFragment.TAG);
        }
    }

    /**
     * Returns the progress fragment so the caller holds a reference: the one on screen if found,
     * otherwise the newly shown instance, or null when the manager or listener is null. The new
     * instance's show commit is asynchronous, so it may not be attached yet when this returns.
     */
    public static UploadDocProgressFragment showUploadDocProgressDialog(FragmentManager fragmentManager,
                                                                        UploadDocProgressFragment.ActionListener listener) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show UploadDocProgressFragment. Params can't be null.");
            return null;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(UploadDocProgressFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UploadDocDialogFragment dialog is showing");
        } else {
            // The local variable is reassigned so that the single return below covers both the
            // existing and the new fragment.
            fragment = UploadDocProgressFragment.newInstance(listener);
            ((UploadDocProgressFragment) fragment).show(fragmentManager, UploadDocProgressFragment.TAG);
        }

        return (UploadDocProgressFragment) fragment;
    }

    /**
     * Same return rule as showUploadDocProgressDialog. fileName is not checked and goes to the
     * dialog with the listener.
     */
    public static UploadDocReplaceFragment showUploadDocReplaceDialog(FragmentManager fragmentManager,
                                                                      String fileName,
                                                                      UploadDocReplaceFragment.ActionListener listener) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show UploadDocReplaceFragment. Params can't be null.");
            return null;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(UploadDocReplaceFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UploadDocReplaceFragment dialog is showing");
        } else {
            fragment = UploadDocReplaceFragment.newInstance(fileName, listener);
            ((UploadDocReplaceFragment) fragment).show(fragmentManager, UploadDocReplaceFragment.TAG);
        }

        return (UploadDocReplaceFragment)fragment;
    }

    /**
     * fileName must be non-null. The fragment is created with true and that file name under
     * UploadDocSuccessFragment.TAG.
     */
    public static void showUploadDocSuccessDialog(FragmentManager fragmentManager, String fileName) {

        if (fragmentManager == null || fileName == null ) {
            LOGE(TAG, "Can't show UploadDocSuccessFragment. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(UploadDocSuccessFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UploadDocSuccessFragment dialog is showing");
        } else {
            UploadDocSuccessFragment.newInstance(true, fileName).show(fragmentManager, UploadDocSuccessFragment.TAG);
        }
    }

    /**
     * Reuses UploadDocSuccessFragment with false in place of true, under the same tag as
     * showUploadDocSuccessDialog, so while either dialog is visible a request for the other is
     * ignored.
     */
    public static void showUploadOfflineDialog(FragmentManager fragmentManager) {

        if (fragmentManager == null ) {
            LOGE(TAG, "Can't show UploadDocSuccessFragment. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(UploadDocSuccessFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "UploadDocSuccessFragment dialog is showing");
        } else {
            UploadDocSuccessFragment.newInstance(false, "").show(fragmentManager, UploadDocSuccessFragment.TAG);
        }
    }

    /**
     * Only the manager and listener are checked before the error menu is built; routePart goes to
     * newInstance as given.
     */
    public static void showVREErrorDialog(@NonNull FragmentManager fragmentManager,
                                          @NonNull RoutePart routePart,
                                          @NonNull VREBaseDialogActionListener listener) {
        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show VREDialog dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(VREErrorMenuDialog.TAG);
        if (fragment != null && ((VREErrorMenuDialog) fragment).getDialog() != null && ((VREErrorMenuDialog) fragment).getDialog().isShowing()) {
            LOGD(TAG, "VREPointMenuDialog dialog is showing");
        } else {
            VREErrorMenuDialog.newInstance(routePart, listener).show(fragmentManager, VREErrorMenuDialog.TAG);
        }
    }

    /**
     * nextRoutePart may be null; the current part and the listener are required. The point menu is
     * keyed by VREPointMenuDialog.TAG.
     */
    public static void showVREPointDialog(@NonNull FragmentManager fragmentManager,
                                          @NonNull RoutePart currentRoutePart, @Nullable RoutePart nextRoutePart,
                                          @NonNull VREBaseDialogActionListener listener) {
        if (fragmentManager == null || currentRoutePart == null || listener == null) {
            LOGE(TAG, "Can't show VREDialog dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(VREPointMenuDialog.TAG);
        if (fragment != null && ((VREPointMenuDialog) fragment).getDialog() != null && ((VREPointMenuDialog) fragment).getDialog().isShowing()) {
            LOGD(TAG, "VREPointMenuDialog dialog is showing");
        } else {
            VREPointMenuDialog.newInstance(currentRoutePart, nextRoutePart, listener).show(fragmentManager, VREPointMenuDialog.TAG);
        }
    }

    /**
     * IFR counterpart of showVREPointDialog with the same argument rules, its own class and its
     * own tag.
     */
    public static void showVREPointIFRDialog(@NonNull FragmentManager fragmentManager,
                                             @NonNull RoutePart currentRoutePart, @Nullable RoutePart nextRoutePart,
                                             @NonNull VREBaseDialogActionListener listener) {
        if (fragmentManager == null || currentRoutePart == null || listener == null) {
            LOGE(TAG, "Can't show VREPointIFRDialog dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(VREPointIFRMenuDialog.TAG);
        if (fragment != null && ((VREPointIFRMenuDialog) fragment).getDialog() != null && ((VREPointIFRMenuDialog) fragment).getDialog().isShowing()) {
            LOGD(TAG, "VREPointIFRDialog dialog is showing");
        } else {
            VREPointIFRMenuDialog.newInstance(currentRoutePart, nextRoutePart, listener).show(fragmentManager, VREPointIFRMenuDialog.TAG);
        }
    }

    /**
     * Checks the manager and the three route arguments. The airway action listener is passed
     * through as given.
     */
    public static void showVRESegmentDialog(FragmentManager fragmentManager,
                                            RoutePart segmentRoutePart, IRoutePoint nextRoutePoint,
                                            IRoutePoint airwaySegmentRoutePoint, VRESegmentMenuDialog.Companion.OnAirwayActionListener listener) {
        if (fragmentManager == null || segmentRoutePart == null || nextRoutePoint == null || airwaySegmentRoutePoint == null) {
            LOGE(TAG, "Can't show VREAirway dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(VRESegmentMenuDialog.TAG);
        if (fragment != null && ((VRESegmentMenuDialog) fragment).getDialog() != null && ((VRESegmentMenuDialog) fragment).getDialog().isShowing()) {
            LOGD(TAG, "VRESegmentMenuDialog dialog is showing");
        } else {
            VRESegmentMenuDialog.newInstance(segmentRoutePart, nextRoutePoint, airwaySegmentRoutePoint, listener).show(fragmentManager, VRESegmentMenuDialog.TAG);
        }
    }

    /**
     * The validation data is required and becomes the whole content of the result dialog.
     */
    public static void showValidateRouteResultDialog(@NonNull FragmentManager fragmentManager, @NonNull ApiValidateResponse.Data data) {
        if (fragmentManager == null || data == null) {
            LOGE(TAG, "Can't show ValidateRouteResultDialog dialog. All the parameters are required!");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(ValidateRouteDialogFragment.TAG);
        if (fragment != null && ((ValidateRouteDialogFragment) fragment).getDialog() != null && ((ValidateRouteDialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "ValidateRoute dialog is showing");
        } else {
            ValidateRouteDialogFragment.newInstance(data).show(fragmentManager, ValidateRouteDialogFragment.TAG);
        }
    }

    /**
     * action and listener go to the Kotlin companion factory; the tag comes from the companion's
     * getTAG().
     */
    public static void showWarningSavePlanDialog(FragmentManager fragmentManager,
                                                 WarningSavePlanDialog.Action action,
                                                 WarningSavePlanDialog.OnItemClickListener listener) {

        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show ChartsMissingDialog dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(WarningSavePlanDialog.Companion.getTAG());
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "WarningSavePlanDialog dialog is showing");
        } else {
            WarningSavePlanDialog.Companion.newInstance(action, listener).show(fragmentManager, WarningSavePlanDialog.Companion.getTAG());
        }
    }

    public static void showWeatherRadarOverlayNotAvailableDialog(@Nullable FragmentManager fragmentManager,
                                                                 OnActionClickListener listener) {
        if (fragmentManager == null || listener == null) {
            LOGE(TAG, "Can't show WeatherRadarOverlayNotAvailableDialog dialog. Params can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(WeatherRadarNotAvailableDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "WeatherRadarOverlayNotAvailableDialog dialog is showing");
        } else {
            WeatherRadarNotAvailableDialogFragment.newInstance(listener).show(fragmentManager, WeatherRadarNotAvailableDialogFragment.TAG);
        }
    }

    /**
     * Argument order differs from the other overloads: the boolean comes before the url. It
     * forwards to the four-argument version with no close listener.
     */
    public static void showWebViewDialog(@NonNull FragmentManager manager,
        boolean mapAddTerms, @NonNull String url) {
        showWebViewDialog(manager, url, mapAddTerms, null);
    }

    /**
     * tag must be the title given to showAirportFetchingDialog, because that title was used as the
     * fragment's tag.
     */
    public static void updateAirportFetchingDialog(@NonNull FragmentManager fragmentManager,
                                                   @NonNull String tag,
                                                   @NonNull String message) {
        if (fragmentManager == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            LOGE(TAG, "Can't update Progress on AirportFetchingDialog. Required parameters can't be null.");
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // instanceof guards the cast, and a fragment of another type under the same tag is simply
        // ignored; a null lookup result also fails instanceof.
        if (fragment instanceof AirportFetchingDialog) {
            DialogFragment dialog = (DialogFragment) fragment;
            // The text changes only while the dialog is on screen. An update that arrives before
            // the dialog window exists is dropped, not queued.
            if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                ((AirportFetchingDialog) fragment).updateMessage(message);
            }
        }
    }

    /**
     * title is the tag, so this dismisses whichever DialogFragment is registered under it,
     * including an AirportFetchingDialog shown with that title. An empty title is not rejected
     * here, unlike the (FragmentManager, String) overload.
     */
    public static void hideProgressDialogWithTitle(@NonNull String title, FragmentManager fragmentManager) {

        if (fragmentManager == null) {
            LOGE(TAG, "Can't hide progress dialog with custom text. FragmentManager can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(title);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "Progress dialog is dismissed: " + title);
            }
        }
    }

    /**
     * title is used only as the fragment tag, and text is what the dialog shows. Nothing is shown
     * unless the lifecycle state is RESUMED, as in showNoInternetConnectionDialog.
     */
    public static void showProgressDialogWithTitle(Lifecycle.State currentState,
                                                    @NonNull String title,
                                                    FragmentManager fragmentManager,
                                                    String text) {

        if (fragmentManager == null || !currentState.isAtLeast(RESUMED)) {
            LOGE(TAG, "Can't show Progress dialog with custom text. FragmentManager can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(title);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "Progress dialog is showing: " + title);
        } else {
            // text goes to the dialog as given, with null as the second factory argument; only the
            // tag decides whether this counts as a duplicate.
            ActionProgressDialogWithCustomText.newInstance(text, null).show(fragmentManager, title);
        }
    }

    /**
     * Builds an AppCompat AlertDialog whose whole content is the inflated
     * frg_dlg_simple_old_school layout, so the title, message and single button come from that
     * layout rather than from the builder.
     */
    public static void showSimpleOldDesignDialog(@NonNull Context context,
                                                  @StringRes int titleId,
                                                  @NonNull String message,
                                                  @StringRes int buttonTextId) {

        if (context == null) {
            LOGE(TAG, "Can't show showSimpleOldDesignDialog. Params can't be null.");
            return;
        }

        // The dialog is created before the button listener so the listener can capture it as a
        // final local and dismiss it.
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View v = LayoutInflater.from(context).inflate(R.layout.frg_dlg_simple_old_school, null);

        TextView tvTitle = v.findViewById(R.id.frg_dlg_simple_old_design_title);
        TextView tvMessage = v.findViewById(R.id.frg_dlg_simple_old_design_message);
        Button okButton = v.findViewById(R.id.frg_dlg_simple_old_design_button);

        tvTitle.setText(titleId);
        tvMessage.setText(message);
        okButton.setText(buttonTextId);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The view must be set before show, since it is all the dialog displays.
        dialog.setView(v);
        dialog.show();
    }

    /**
     * Two-argument form: no terms flag and no close listener.
     */
    public static void showWebViewDialog(@NonNull FragmentManager manager, @NonNull String url) {
        showWebViewDialog(manager, url, false, null);
    }

    /**
     * Checks the manager, then requires URLUtil.isValidUrl to accept the url; a null or malformed
     * url is logged and ignored. It shows a PageViewDialogFragment and does not first look for an
     * existing one, so each valid call adds a dialog under PageViewDialogFragment.TAG.
     */
    public static void showWebViewDialog(@NonNull FragmentManager manager, @NonNull String url,
                                          boolean mapAddTerms, WebViewDialogFragment.OnCloseListener listener) {
        if (manager == null) {
            LOGE(TAG, "Can't show WebViewDialog. FragmentTransaction can't be null.");
            return;
        }
        if (!URLUtil.isValidUrl(url)) {
            LOGE(TAG, "Can't show WebViewDialog. Url is not valid: " + url);
            return;
        }

        PageViewDialogFragment dialog = PageViewDialogFragment.newInstance(url, mapAddTerms);
        // The adapter turns the page dialog's close callback into the caller's
        // WebViewDialogFragment.OnCloseListener, and does nothing when that listener is null.
        dialog.setOnCloseListener(new PageViewDialogFragment.OnCloseListener() {
            @Override
            public void onCloseClick() {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        dialog.show(manager, PageViewDialogFragment.TAG);
    }

    /**
     * Same as the (String, FragmentManager) overload, except that an empty tag is also refused.
     * Mind the swapped parameter order when choosing between the two.
     */
    public static void hideProgressDialogWithTitle(@NonNull FragmentManager fragmentManager, @NonNull String tag) {

        if (fragmentManager == null || TextUtils.isEmpty(tag)) {
            LOGE(TAG, "Can't hide progress dialog with custom text. FragmentManager can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
                LOGD(TAG, "Progress dialog is dismissed: TAG: " + tag);
            }
        }
    }

    /**
     * Does not look for an existing dialog, so each call that passes the RESUMED check adds a new
     * instance under NoConnectionDialogFragment.TAG. The listener is attached before show, and
     * setCancelable(false) stops the back key and outside taps from closing the dialog.
     */
    public static void showNoInternetConnectionDialog(Lifecycle.State currentState,
                                                      FragmentManager fragmentManager,
                                                      DialogInterface.OnClickListener listener) {

        if (fragmentManager == null || !currentState.isAtLeast(RESUMED)) {
            LOGE(TAG, "fragmentManager is null or Screen is paused");
            return;
        }

        NoConnectionDialogFragment fragment = NoConnectionDialogFragment.newInstance();
        fragment.setOnCancelActionClickListener(listener);
        fragment.setCancelable(false);
        fragment.show(fragmentManager, NoConnectionDialogFragment.TAG);
    }

    /**
     * androidx overload that shows SupportDialogFragment under its own tag; the platform overload
     * above shows SupportDialogFragmentOld instead.
     */
    public static void showSupportDialog(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LOGE(TAG, "Can't show SupportDialog dialog. FragmentManager can't be null.");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SupportDialogFragment.TAG);
        if (fragment != null && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
            LOGD(TAG, "SupportDialog dialog is showing");
        } else {
            SupportDialogFragment.newInstance().show(fragmentManager, SupportDialogFragment.TAG);
        }
    }
}
