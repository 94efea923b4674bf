package screens.Flights;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.library.preferences.SharedPreferenceConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import apinew.jobs.FileJob;
import apinew.jobs.SaveDraftAsHistoricJob;
import apinew.rest.model.ApiFileARRRequest;
import apinew.rest.model.ApiFileDEPRequest;
import apinew.rest.model.ApiFileDLARequest;
import apinew.rest.model.ApiFileFWDRequest;
import apinew.rest.model.ApiFileRequest;
import lorrevio.App;
import utils.UserInfo;
import utils.Utils;

import static com.DradeNor.activity.briefing.BriefingPackFragment.ACTION_CLOSE;
import static com.DradeNor.activity.briefing.BriefingPackFragment.ACTION_COMPLETED;
import static com.DradeNor.activity.briefing.BriefingPackFragment.ACTION_DELAY;
import static com.DradeNor.activity.briefing.BriefingPackFragment.ACTION_DEPART;
import static com.DradeNor.activity.briefing.BriefingPackFragment.ACTION_FWD;

/**
 * Sends a flight status message for a filed plan: a new EOBT for delay (DLA) and bring forward
 * (FWD), the actual time for depart (DEP) and close (ARR). Completed, on a plan that was never
 * filed, asks for the take-off and landing times and logs the plan as a past flight. Times are UTC.
 */
public class DelayDialogFragment extends DialogFragment {
    public static final String KEY_PLAN_ID = "KEY_PLAN_ID";
    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String KEY_TIME = "KEY_TIME";
    public static final String KEY_TAKE_OFF = "KEY_TAKE_OFF";
    /** The message of each SaveAsHistoricUtils result code that refuses the times. */
    private static final int[] HISTORIC_ERRORS = {0, R.string.msg_historic_landing_in_future,
            R.string.msg_historic_landing_before_eobt, R.string.msg_historic_landing_before_take_off};

    public final Calendar mTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    /** Completed only: the take-off time; mTime is then the landing time. */
    public final Calendar mTakeOff = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    public TextView mTvDate;
    public TextView mTvTime;

    public static DelayDialogFragment newInstance(String planId, int action) {
        DelayDialogFragment fragment = new DelayDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PLAN_ID, planId);
        args.putInt(KEY_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    static boolean isNewEobt(int action) {
        return action == ACTION_DELAY || action == ACTION_FWD;
    }

    static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /**
     * DLA and FWD carry the new date of flight (yyMMdd) and EOBT (HHmm); DEP and ARR carry the
     * time in milliseconds since 1970, as SaveDraftAsHistoricJob sends it.
     */
    public static ApiFileRequest buildRequest(String planId, int action, Calendar time, ApiFileRequest.FILING_TYPE type) {
        String dof = utcFormat("yyMMdd").format(time.getTime());
        String eobt = utcFormat("HHmm").format(time.getTime());
        String millis = String.valueOf(time.getTimeInMillis());
        switch (action) {
            case ACTION_DELAY:
                return new ApiFileDLARequest.DLARequestBuilder(planId, dof, eobt).filingType(type).build();
            case ACTION_FWD:
                return new ApiFileFWDRequest.FWDRequestBuilder(planId, dof, eobt).filingType(type).build();
            case ACTION_DEPART:
                return new ApiFileDEPRequest.DEPRequestBuilder(planId, millis).filingType(type).build();
            case ACTION_CLOSE:
                return new ApiFileARRRequest.ARRRequestBuilder(planId, millis).filingType(type).build();
            default:
                throw new IllegalArgumentException("No status message for action " + action);
        }
    }

    private static int titleOf(int action) {
        switch (action) {
            case ACTION_DELAY: return R.string.dlg_delay_title_delay;
            case ACTION_FWD: return R.string.dlg_delay_title_forward;
            case ACTION_DEPART: return R.string.dlg_delay_title_depart;
            case ACTION_COMPLETED: return R.string.dlg_delay_title_completed;
            default: return R.string.dlg_delay_title_close;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String planId = requireArguments().getString(KEY_PLAN_ID);
        final int action = requireArguments().getInt(KEY_ACTION);
        if (savedInstanceState != null) {
            mTime.setTimeInMillis(savedInstanceState.getLong(KEY_TIME));
            mTakeOff.setTimeInMillis(savedInstanceState.getLong(KEY_TAKE_OFF));
        } else {
            // A new EOBT starts from the plan's EOBT, an actual time from now.
            PlanData plan = isNewEobt(action) ? Db.getFlightPlanSQL().getFlightPlan(planId, UserInfo.getInstance().getEmail()) : null;
            if (plan != null) {
                mTime.setTimeInMillis(Utils.getTimeFromEOBTAndDOF(plan.getDOF(), plan.getEOBT()).getTimeInMillis());
            }
            mTime.set(Calendar.SECOND, 0);
            mTime.set(Calendar.MILLISECOND, 0);
            mTakeOff.setTimeInMillis(mTime.getTimeInMillis());
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_delay, null);
        ((TextView) view.findViewById(R.id.dlg_delay_title)).setText(titleOf(action));
        mTvDate = view.findViewById(R.id.dlg_delay_date);
        mTvTime = view.findViewById(R.id.dlg_delay_time);
        mTvDate.setVisibility(isNewEobt(action) || action == ACTION_COMPLETED ? View.VISIBLE : View.GONE);
        mTvDate.setOnClickListener(v -> DatePickerDialogFragment.newInstance(mTime.get(Calendar.YEAR),
                mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH), (picker, year, month, day) -> {
                    mTime.set(year, month, day);
                    refreshUI();
                }).show(getParentFragmentManager(), "delaydialog_date"));
        // Completed asks for the take-off time in the date's place.
        if (action == ACTION_COMPLETED) mTvDate.setOnClickListener(v -> pickTime(mTakeOff, "delaydialog_take_off"));
        mTvTime.setOnClickListener(v -> pickTime(mTime, "delaydialog_time"));
        view.findViewById(R.id.dlg_delay_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dlg_delay_send).setOnClickListener(v -> {
            // The server refuses an ARR for a plan that was never filed.
            if (action == ACTION_COMPLETED) {
                if (saveAsHistoric(planId)) dismiss();
                return;
            }
            // The test-mode preference switches filing to the test type, as for FPL and CNL.
            ApiFileRequest.FILING_TYPE type = SharedPreferencesManager.getInstance(requireContext())
                    .getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).getBoolean("keyTestMode", false)
                    ? ApiFileRequest.FILING_TYPE.test : ApiFileRequest.FILING_TYPE.normal;
            App.getJobManager().addJobInBackground(new FileJob(buildRequest(planId, action, mTime, type)));
            dismiss();
        });
        refreshUI();

        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.RRDialogTheme_NoTitle))
                .setView(view)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_TIME, mTime.getTimeInMillis());
        outState.putLong(KEY_TAKE_OFF, mTakeOff.getTimeInMillis());
    }

    private void pickTime(Calendar time, String tag) {
        TimePickerDialogFragment.newInstance(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), (picker, hour, minute) -> {
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, minute);
            refreshUI();
        }).show(getParentFragmentManager(), tag);
    }

    /**
     * Checks the take-off and landing times against the plan's EOBT and now, then queues the job
     * that files the plan as a silent track, DEP and ARR. Refused times show why and send nothing.
     */
    private boolean saveAsHistoric(String planId) {
        PlanData plan = Db.getFlightPlanSQL().getFlightPlan(planId, UserInfo.getInstance().getEmail());
        int result = SaveAsHistoricUtils.validateTimes(Utils.getTimeFromEOBTAndDOF(plan.getDOF(), plan.getEOBT()),
                mTakeOff, mTime, Calendar.getInstance(TimeZone.getTimeZone("GMT")));
        if (result != SaveAsHistoricUtils.RESULT_VALID) {
            Toast.makeText(getActivity(), HISTORIC_ERRORS[result], Toast.LENGTH_LONG).show();
            return false;
        }
        App.getJobManager().addJobInBackground(new SaveDraftAsHistoricJob(Integer.parseInt(planId),
                mTakeOff.getTimeInMillis(), mTime.getTimeInMillis()));
        return true;
    }

    private void refreshUI() {
        mTvDate.setText(utcFormat("dd MMM yyyy").format(mTime.getTime()));
        mTvTime.setText(utcFormat("HH:mm").format(mTime.getTime()) + " UTC");
        if (requireArguments().getInt(KEY_ACTION) == ACTION_COMPLETED) {
            mTvDate.setText(getString(R.string.dlg_delay_take_off, utcFormat("HH:mm").format(mTakeOff.getTime()) + " UTC"));
            mTvTime.setText(getString(R.string.dlg_delay_landing, mTvTime.getText()));
        }
    }
}
