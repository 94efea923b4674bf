/*
 * Backs a flight-plan filing form: it copies the shared PlanDraft singleton into a
 * QuickFileFormView, writes the user's choices back to PlanDraft or QuickFileModel, and redraws
 * the fields the change affects. The aircraft spinner is filled either from the database or with a
 * one-entry "Loading..." placeholder while an AircraftListJob is queued, and
 * AircraftListFinishedEvent later swaps in the stored list. EventBus events arrive only between
 * subscribeOnEvents and unSubscribeFromEvents, and their view updates are posted to mUIHandler.
 * The fields mAircraftList, mUsersFlightRule and mUserForceFlightRuleChange are shared between the
 * action handlers and the event handlers.
 */
package com.DradeNor.activity.quickfile.form;

import lorrevio.App;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import apinew.JobManagerRR;
import apinew.events.AircraftListFinishedEvent;
import apinew.jobs.AircraftListJob;
import apinew.jobs.GetAccountDetailsJob;
import apinew.jobs.LoadFilingAddressesJob;

import com.DradeNor.activity.quickfile.FlightRule;
import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.activity.quickfile.QuickFileModel;
import com.DradeNor.activity.quickfile.QuickFileUtils;
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel;
import com.DradeNor.activity.quickfile.event.EventAutorouteChangeFlightLevelAndRules;
import com.DradeNor.activity.quickfile.event.EventClearAlternates;
import com.DradeNor.activity.quickfile.event.EventHideKeyboard;
import com.DradeNor.activity.quickfile.event.EventRefreshTemplateUI;
import com.DradeNor.activity.quickfile.event.EventRouteParserChangeFlightRules;
import com.DradeNor.activity.quickfile.event.EventUpdateAircraftIcon;
import com.DradeNor.activity.quickfile.event.EventUpdateEnduranceAndEET;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.Crew;
import com.DradeNor.database.model.SidStar;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.features.addresses.AddressesPresenter;
import com.DradeNor.features.addresses.AddressesView;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;
import com.birbit.android.jobqueue.JobStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import com.dradenor.routeparser.model.IRoutePoint;
import org.greenrobot.eventbus.Subscribe;

import utils.ConnectionDetector;
import utils.UserInfo;

/**
 * Holds no form values of its own apart from the aircraft list and the user's last manual
 * flight-rule choice; PlanDraft and QuickFileModel hold the plan.
 */
public class QuickFileFormPresenterImpl implements QuickFileFormPresenter {
    public final Context mContext;
    public final QuickFileFormView mView;

    /**
     * Both formatters are shared static instances, set to GMT in the static block so that EOBT is
     * shown in UTC and "HH:mm" strings parse as offsets from the epoch.
     */
    public static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH:mm", Locale.US);
    public static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    /**
     * Replaced, not edited, whenever it is reloaded, so any adapter built earlier keeps pointing
     * at the old list.
     */
    public ArrayList<Aircraft> mAircraftList = new ArrayList<>();
    /**
     * Tail number of the placeholder aircraft; the selection logic matches this text to tell the
     * placeholder from a real aircraft.
     */
    public static final String LOADING = "Loading...";

    /**
     * Shows or hides the addresses section of the form as the feature manager reports it; it is
     * started and stopped together with the EventBus subscription.
     */
    public final AddressesPresenter addressesEnabledPresenter =
            new AddressesPresenter(App.getFeatureManager(), new AddressesView() {
                @Override
                public void onAddressesEnabled() {
                    mView.showAddressesSection();
                }

                @Override
                public void onAddressesDisabled() {
                    mView.hideAddressesSection();
                }
            });

    /**
     * File-form preferences, which hold "lastAircraftID" and "lastFlightNumberID".
     */
    public final Preferences mPreferences;

    // User's choice for a flight rule in the form.
    public String mUsersFlightRule;
    /**
     * Set to true on the first manual rule selection and never reset in this class; it is passed
     * to setPlanDraftRules and used when the route parser's rule is rejected.
     */
    public boolean mUserForceFlightRuleChange;
    /**
     * Created without a Looper argument, so it posts to the thread that built the presenter, which
     * the view updates need to be the UI thread.
     */
    public final Handler mUIHandler = new Handler();
    /**
     * Set to true on the first automatic rule change and never reset here.
     */
    public boolean mAutomaticFlightRuleChangeHandled;

    static {
        // GMT time zone for both formatters; without it, parsed "HH:mm" values and displayed EOBT
        // would shift by the device's offset.
        SDF_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));
        SDF_DATE.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public QuickFileFormPresenterImpl(final Context context, final QuickFileFormView view) {
        mContext = context;
        mView = view;
        mPreferences = SharedPreferencesManager.getInstance(context).getPreference(SharedPreferenceConstants.FILE_FORM_PREFERENCE_ID);

        // The view's widgets are created here in the constructor, so the view must be ready to
        // build them when the presenter is made.
        mView.initViews();
    }

    /**
     * Picks the spinner position to select after the list is rebuilt. Order: the placeholder at
     * index 1, then the draft's aircraft, then selectAircraft's fallbacks.
     */
    private int getSelectedAircraftPosition() {
        int pos;

        // A second entry named "Loading..." means the list is not loaded yet, so position 1 is
        // returned without searching.
        if (mAircraftList.size() > 1 &&
                TextUtils.equals(mAircraftList.get(1).getTailNumber(), LOADING)) {
            pos = 1;
        } else if (mAircraftList.contains(PlanDraft.getInstance().getAircraft())) {
            // The draft's aircraft is in the list.
            pos = setAircraftFromDraftOrFirstInTheList();
        } else {
            // The draft's aircraft is not in the list, so the choice falls to the morning
            // briefing, the last-used ID, or index 1.
            pos = selectAircraft();
        }

        return pos;
    }

    /**
     * True when endurance is shorter than the en-route time. Both parse as times on the epoch day
     * in GMT, e.g. "02:30" before "03:00" gives true.
     */
    private boolean needHighlightEndurance(String endurance, String eet) {
        // Defaults of epoch zero apply when parsing fails. An unreadable endurance with an EET of
        // "00:10" therefore highlights, while two unreadable values compare equal and do not.
        Date endurDate = new Date(0);
        Date eetDate = new Date(0);
        try {
            endurDate = SDF_TIME.parse(endurance);
        } catch (ParseException ignored) { }
        try {
            eetDate = SDF_TIME.parse(eet);
        } catch (ParseException ignored) { }

        return endurDate.before(eetDate);
    }

    /**
     * Fallback chain: the aircraft of the user's morning-briefing plan, then the stored last
     * aircraft ID, then the draft's aircraft or index 1. Each step runs only while pos is still
     * -1.
     */
    private int selectAircraft() {
        int pos = -1;

        // The loop condition also checks that morningBriefing is non-null, so no briefing means no
        // iterations and pos stays -1.
        PlanData morningBriefing = Db.getFlightPlanSQL().getMorningBriefing(UserInfo.getInstance().getEmail());
        for (int i = 0; i < mAircraftList.size() && morningBriefing != null; i++) {
            if (TextUtils.equals(mAircraftList.get(i).getAircraftId(), morningBriefing.getAircraftId())) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            pos = setLastAircraftID();
        }
        if (pos == -1) {
            pos = setAircraftFromDraftOrFirstInTheList();
        }
        return pos;
    }

    // Position of the draft's aircraft in the list, otherwise 1.
    private int setAircraftFromDraftOrFirstInTheList() {
        // Needs at least two entries and a draft aircraft with a non-empty ID. Matching uses
        // Aircraft.equals, and in every other case the result is 1, even for a list of one entry.
        if (mAircraftList.size() > 1 && PlanDraft.getInstance().getAircraft() != null &&
                !TextUtils.isEmpty(PlanDraft.getInstance().getAircraft().getAircraftId())) {
            for (int i = 0; i < mAircraftList.size(); i++) {
                if (PlanDraft.getInstance().getAircraft().equals(mAircraftList.get(i))) {
                    return i;
                }
            }
        }
        return 1;
    }

    /**
     * Updates only the view's flight level, not the draft. For VFR it shows the draft level if the
     * draft is already VFR with a level, otherwise "VFR"; for any other rule it shows the
     * aircraft's preferred level.
     */
    private void setFlightLevel(final Aircraft aircraft, final String selectedFlightRule) {
        String flightLevel = PlanDraft.getInstance().getFlightLevel();
        String currentFlightRuleInDraft = PlanDraft.getInstance().getFlightRule();

        // Switching to VFR from another rule ignores the stored level, because that level belongs
        // to the previous rule.
        if (FlightRule.V.getRule().equals(selectedFlightRule)) {
            if (!FlightRule.V.getRule().equals(currentFlightRuleInDraft)) {
                mView.setFlightLevel("VFR");
            } else if (TextUtils.isEmpty(flightLevel)) {
                mView.setFlightLevel("VFR");
            } else {
                mView.setFlightLevel(flightLevel);
            }
        } else if (!TextUtils.isEmpty(flightLevel) && FlightRule.V.getRule().equals(selectedFlightRule)) {
            mView.setFlightLevel(flightLevel);
        } else {
            // The aircraft is dereferenced here, so callers must pass a non-null aircraft.
            String preferredFlightLevel = aircraft.getFlightLevel().getPreferred();
            mView.setFlightLevel(preferredFlightLevel);
        }
    }

    /**
     * Only reads the preference: it returns the index of the entry whose ID equals
     * "lastAircraftID", or -1 if none match, including when the list is empty.
     */
    private int setLastAircraftID() {
        final String lastAircraftId = mPreferences.getString("lastAircraftID", "");
        for (int i = 0; i < mAircraftList.size(); i++) {
            if (TextUtils.equals(mAircraftList.get(i).getAircraftId(), lastAircraftId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills every form field from PlanDraft. The aircraft spinner is set up asynchronously through
     * the job status callback, while the other fields are set synchronously in the order written.
     */
    private void setupViews() {
        Airport alternate1 = PlanDraft.getInstance().getAlternate1();
        String text = "";
        if (alternate1 != null) {
            // The alternate label is "ICAO IATA name"; when no alternate is set, an empty label
            // clears the field.
            text = alternate1.getIcao() + " " + alternate1.getIata() + " " + alternate1.getName();
        }
        mView.setAlternateLabel(text, true);
        Airport alternate2 = PlanDraft.getInstance().getAlternate2();
        text = "";
        if (alternate2 != null) {
            text = alternate2.getIcao() + " " + alternate2.getIata() + " " + alternate2.getName();
        }
        mView.setAlternateLabel(text, false);

        Calendar eobt = PlanDraft.getInstance().getEOBT();
        // The upper-case date matches the form's style, e.g. "dd MMM yyyy" produces a three-letter
        // upper-case month.
        final String dateStr = SDF_DATE.format(eobt.getTime()).toUpperCase();
        final String timeStr = SDF_TIME.format(eobt.getTime());
        mView.setDateAndTime(dateStr, timeStr);

        final boolean isEetAuto = PlanDraft.getInstance().isEetAuto();
        mView.setEETAuto(isEetAuto);

        // Asks the job queue whether an AircraftListJob is known; the answer arrives in a
        // callback, so the spinner may be filled after the other fields.
        App.getJobManager().getJobStatus(AircraftListJob.SINGLE_INSTANCE_ID, new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(JobStatus status) {
                // The placeholder is shown only while the job is known and the device is online;
                // otherwise the database list is used at once.
                final boolean isShowLoading = status != JobStatus.UNKNOWN && ConnectionDetector.isConnectedToInternet();
                if (isShowLoading) {
                    mAircraftList = new ArrayList<Aircraft>();
                    mAircraftList.add(new Aircraft(null, null, null, null,
                            LOADING, null, null, "D", null, null,
                            null, null, null, 0, null,
                            null, null, null));
                } else {
                    // The database query takes the last aircraft ID as well as the user's email.
                    mAircraftList = Db.getAircraftSQL().getAircraftList(UserInfo.getInstance().getEmail(), mPreferences.getString("lastAircraftID", ""));
                }

                final AircraftsArrayAdapter dataAdapterAircraft = new AircraftsArrayAdapter(mContext, mAircraftList);
                dataAdapterAircraft.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Computed before posting, so it reflects mAircraftList as set just above in this
                // callback.
                final int positionSelection = getSelectedAircraftPosition();

                // View calls are posted to mUIHandler because the job status callback is not
                // guaranteed to run on the UI thread.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.showHideAircraftProgress(isShowLoading);
                        mView.initAircraftSpinner(dataAdapterAircraft, positionSelection);
                    }
                });
            }
        });

        String flightNumber = PlanDraft.getInstance().getFlightNumber();
        byte action = QuickFileModel.getInstance().getQuickFileAction();
        // An empty flight number is filled from the last saved one only for quick-file actions 1
        // and 2, and it is written back to the draft so that filing uses the same value.
        if (TextUtils.isEmpty(flightNumber) && (action == 1 ||
                action == 2)) {
            flightNumber = mPreferences.getString("lastFlightNumberID", "");
            PlanDraft.getInstance().setFlightNumber(flightNumber);
        }
        mView.setFlightNumber(flightNumber);

        String flightRule = PlanDraft.getInstance().getFlightRule();
        if (!TextUtils.isEmpty(flightRule)) {
            // The automatic-change flag is set before the rule so the view knows whether this rule
            // came from the user.
            mView.setAutomaticFlightRuleChange(!QuickFileModel.getInstance().getUserForcesFlightRuleChange());
            mView.setFlightRule(flightRule);
        }

        String speed = PlanDraft.getInstance().getSpeed();
        if (!TextUtils.isEmpty(speed)) {
            // A leading "N" is dropped before display, e.g. "N0120" is shown as "0120".
            if (speed.startsWith("N")) {
                speed = speed.substring(1);
            }
            mView.setFlightSpeed(speed);
        }

        String flightLevel = PlanDraft.getInstance().getFlightLevel();
        if (!TextUtils.isEmpty(flightLevel)) {
            mView.setFlightLevel(flightLevel);
        }

        String commander = PlanDraft.getInstance().getCommander();

        mView.setCommander(commander);
        String phone = PlanDraft.getInstance().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            mView.setPhoneNumber(phone);
        }
        String type = PlanDraft.getInstance().getFlightType();
        if (!TextUtils.isEmpty(type)) mView.setFlightType(type);

        String sts = PlanDraft.getInstance().getFlightSTS();
        if (!TextUtils.isEmpty(sts)) mView.setFlightSTR(sts);

        String pob = PlanDraft.getInstance().getPOB();
        mView.setPOB(pob);

        String planLabel = PlanDraft.getInstance().getPlanLabel();
        if (!TextUtils.isEmpty(planLabel)) mView.setPlanLabel(planLabel);

        mView.setAddresses(PlanDraft.getInstance().getAddressesStr());
        mView.setFileToAddresses(PlanDraft.getInstance().getFileToAddresses());
        // Filing to addresses can be turned on only when the draft holds at least one address.
        mView.setFileToAddressesEnable(PlanDraft.getInstance().getAddresses().length > 0);
        String remarks = PlanDraft.getInstance().getRemarksStr();
        mView.setRemarks(remarks);
    }

    /**
     * The five EOBT getters each read their component from QuickFileModel and keep no copy here.
     */
    @Override
    public int getEobtDays() {
        return QuickFileModel.getInstance().getEobtDays();
    }

    @Override
    public int getEobtHours() {
        return QuickFileModel.getInstance().getEobtHours();
    }

    @Override
    public int getEobtMinutes() {
        return QuickFileModel.getInstance().getEobtMinutes();
    }

    @Override
    public int getEobtMonths() {
        return QuickFileModel.getInstance().getEobtMonths();
    }

    @Override
    public int getEobtYears() {
        return QuickFileModel.getInstance().getEobtYears();
    }

    /**
     * Shows the placeholder and progress before opening the add-aircraft dialog; the real list
     * replaces it when AircraftListFinishedEvent arrives.
     */
    @Override
    public void onActionAddAircraft() {
        mAircraftList = new ArrayList<Aircraft>();
        mAircraftList.add(new Aircraft(null, null, null, null,
                LOADING, null, null, "D", null, null,
                null, null, null, 0, null,
                null, null, null));

        AircraftsArrayAdapter dataAdapterAircraft = new AircraftsArrayAdapter(mContext, mAircraftList);
        dataAdapterAircraft.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mView.initAircraftSpinner(dataAdapterAircraft, 1);
        mView.showHideAircraftProgress(true);

        mView.openAddAircraftDialog();
    }

    @Override
    public void onActionApplyAlternate(@Nullable final Airport airport, final @Nullable SidStar star, final @Nullable String route,
                                       final @Nullable String flightLevel, final boolean first) {
        final QuickFileModel model = QuickFileModel.getInstance();
        // Autorouter results are cleared before the alternate is stored, so route suggestions made
        // for the old alternate are not kept.
        model.clearAutorouterResults();
        model.setAlternateAirport(airport, star, route, flightLevel, first);
        String text = "";
        if (airport != null) {
            text = QuickFileUtils.getAdepAdesTextName(AirportRoutePartCreator.Companion.toAirportPart(airport));
        }
        mView.setAlternateLabel(text, first);
    }

    /**
     * Each date or time action lets QuickFileModel change EOBT, then reads it back from PlanDraft
     * and reformats it, so the view shows the model's result rather than the raw input.
     */
    @Override
    public void onActionClickDateTimeNow() {
        QuickFileModel.getInstance().setDateTimeNow();
        Calendar eobt = PlanDraft.getInstance().getEOBT();
        final String dateStr = SDF_DATE.format(eobt.getTime()).toUpperCase();
        final String timeStr = SDF_TIME.format(eobt.getTime());
        mView.setDateAndTime(dateStr, timeStr);
    }

    @Override
    public void onActionClickEditFilingAddresses() {
        mView.showEditFilingAddressesDialog();
    }

    @Override
    public void onActionClickEndurance() {
        String endH = PlanDraft.getInstance().getEndH();
        String endM = PlanDraft.getInstance().getEndM();
        mView.showEnduranceTimePicker(endH, endM);
    }

    /**
     * Splits the stored EET for the picker, e.g. "01:45" gives "01" and "45"; without a colon both
     * fields stay empty.
     */
    @Override
    public void onActionClickEnrouteTime() {
        String eet = PlanDraft.getInstance().getEET();
        String eetH = "";
        String eetM = "";
        if (!TextUtils.isEmpty(eet) && eet.contains(":")) {
            String[] parts = eet.split(":");
            eetH = parts[0];
            eetM = parts.length > 1 ? parts[1] : "";
        }
        mView.showEnrouteTimePicker(eetH, eetM);
    }

    @Override
    public void onActionClickTimePlusFive() {
        QuickFileModel.getInstance().setTimePlusFive();
        Calendar eobt = PlanDraft.getInstance().getEOBT();
        final String dateStr = SDF_DATE.format(eobt.getTime()).toUpperCase();
        final String timeStr = SDF_TIME.format(eobt.getTime());
        mView.setDateAndTime(dateStr, timeStr);
    }

    /**
     * Reloads aircraft only when the queue does not know an AircraftListJob (status UNKNOWN), so a
     * job that is already queued or running is not added again.
     */
    @Override
    public void onActionCloseAirportsDialog() {
        App.getJobManager().getJobStatus(AircraftListJob.SINGLE_INSTANCE_ID, new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(final JobStatus status) {
                if (JobStatus.UNKNOWN.equals(status)) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.showHideAircraftProgress(true);
                            // The job runs in the background; its AircraftListFinishedEvent later
                            // replaces this placeholder list.
                            App.getJobManager().addJobInBackground(new AircraftListJob(UserInfo.getInstance().getEmail()));
                            mAircraftList = new ArrayList<Aircraft>();
                            mAircraftList.add(new Aircraft(null, null, null, null,
                                    LOADING, null, null, "D", null, null,
                                    null, null, null, 0, null,
                                    null, null, null));

                            AircraftsArrayAdapter dataAdapterAircraft = new AircraftsArrayAdapter(mContext, mAircraftList);
                            dataAdapterAircraft.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            mView.initAircraftSpinner(dataAdapterAircraft, 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActionEditRemarks() {
        mView.showEditRemarksDialog();
    }

    @Override
    public void onActionHideAutoroute() {
        final QuickFileModel model = QuickFileModel.getInstance();
        model.clearAutorouterResults();
    }

    @Override
    public void onActionSelectAircraft(int pos) {
        // Position 0 is never applied as a selection.
        if (pos > 0) {
            Aircraft aircraft = mAircraftList.get(pos);
            // Skips the placeholder and reselection of the current aircraft, so a spinner refresh
            // does not reset speed, level or flight number.
            if (!LOADING.equalsIgnoreCase(aircraft.getTailNumber()) &&
                    !aircraft.equals(PlanDraft.getInstance().getAircraft())) {
                PlanDraft.getInstance().setAircraft(aircraft);
                EventBus.getDefault().post(new EventUpdateAircraftIcon());
                PlanDraft.getInstance().setSpeed(aircraft.getCruiseSpeed());
                // Cruise speed is zero-padded to four digits, e.g. 120 becomes "0120".
                mView.setFlightSpeed(String.format(Locale.US, "%04d", aircraft.getCruiseSpeedInt()));
                String currentFlightRule = PlanDraft.getInstance().getFlightRule();
                // Uses the draft's current rule, not a newly chosen one; for non-VFR rules the
                // next lines set the preferred level again.
                setFlightLevel(aircraft, currentFlightRule);
                if (!FlightRule.V.getRule().equals(currentFlightRule)) {
                    mView.setFlightLevel(aircraft.getFlightLevel().getPreferred());
                }
                // Choosing an aircraft other than the last one saved clears the flight number,
                // since that number was kept for the other aircraft.
                if (!mPreferences.getString("lastAircraftID", "").equals(aircraft.getAircraftId())) {
                    PlanDraft.getInstance().setFlightNumber("");
                    mView.setFlightNumber("");
                }
                // Old autoroute results depend on the previous aircraft, so they are cleared
                // before EET and endurance are recalculated.
                onActionHideAutoroute();
                QuickFileModel.getInstance().calculateEETAndEndurance();
            }
        }
    }

    @Override
    public void onActionSelectCommander(Crew commander) {
        // The draft stores only the crew member's last name, and the phone number is copied from
        // the crew's mobile number.
        PlanDraft.getInstance().setCommander(commander.getLastName());
        String phone = commander.getMobile();
        PlanDraft.getInstance().setPhone(phone);
        mView.setPhoneNumber(phone);
    }

    /**
     * Handles both rule changes made by the user and those made automatically. Speed is filled in
     * only when empty, and EET and endurance are recalculated at the end in both cases.
     */
    @Override
    public void onActionSelectFlightRule(String flightRule, boolean isAutomatic, boolean skipEvent) {
        // With skipEvent set, nothing is changed and nothing is recalculated.
        if (skipEvent) {
            return;
        }
        Aircraft aircraft = PlanDraft.getInstance().getAircraft();
        if (aircraft != null) {
            String currentFlightRuleInDraft = PlanDraft.getInstance().getFlightRule();
            // If rule was changed.
            if (!currentFlightRuleInDraft.equals(flightRule)) {
                setFlightLevel(aircraft, flightRule);
            }
            // Set speed.
            if (TextUtils.isEmpty(PlanDraft.getInstance().getSpeed())) {
                int speed = aircraft.getCruiseSpeedInt();
                // A negative cruise speed leaves the speed empty.
                if (speed >= 0) {
                    String speedStr = String.format(Locale.US, "%04d", speed);
                    PlanDraft.getInstance().setSpeed(speedStr);
                    mView.setFlightSpeed(speedStr);
                }
            }

            // Both automatic and manual changes turn off the view's automatic flag. Only a manual
            // change records the user's rule and updates the draft through setPlanDraftRules.
            if (isAutomatic) {
                if (!mAutomaticFlightRuleChangeHandled) {
                    mAutomaticFlightRuleChangeHandled = true;
                }
                mView.setAutomaticFlightRuleChange(false);
            } else {
                // Remembered so that EventRouteParserChangeFlightRules can restore this rule if
                // the user refuses the parser's rule.
                mUserForceFlightRuleChange = true;
                mUsersFlightRule = flightRule;
                mView.setAutomaticFlightRuleChange(false);
                FlightRule rule = FlightRule.Companion.findByValue(flightRule);
                // If rule had been changed.
                if (!currentFlightRuleInDraft.equals(flightRule)) {
                    QuickFileModel.getInstance().setPlanDraftRules(rule, mUserForceFlightRuleChange, true, false);
                } else {
                    QuickFileModel.getInstance().setPlanDraftRules(rule, mUserForceFlightRuleChange, false, true);
                }
            }

            QuickFileModel.getInstance().calculateEETAndEndurance();
        }
    }

    @Override
    public void onActionSelectFlightSTS(String flightSTS) {
        PlanDraft.getInstance().setFlightSTS(flightSTS);
    }

    @Override
    public void onActionSelectFlightType(String flightType) {
        PlanDraft.getInstance().setFlightType(flightType);
    }

    @Override
    public void onActionSetDate(final int year, final int month, final int day) {
        Calendar.getInstance().set(year, month, day);
        // Only the QuickFileModel call changes the EOBT that the following lines read back.
        QuickFileModel.getInstance().setDate(year, month, day);
        Calendar eobt = PlanDraft.getInstance().getEOBT();
        final String dateStr = SDF_DATE.format(eobt.getTime()).toUpperCase();
        final String timeStr = SDF_TIME.format(eobt.getTime());
        mView.setDateAndTime(dateStr, timeStr);
    }

    @Override
    public void onActionSetEndurance(int hours, int minutes) {
        QuickFileModel.getInstance().setEndurance(hours, minutes);
        // Both parts are zero-padded, e.g. 3 hours 5 minutes gives "03:05", which is the "HH:mm"
        // form needHighlightEndurance parses.
        final String endurance = String.format(Locale.US, "%02d", hours) + ":" + String.format(Locale.US, "%02d", minutes);
        final String eet = PlanDraft.getInstance().getEET();
        mView.setEnduranceAndEET(endurance, eet);
        // Endurance is highlighted when it is shorter than the stored EET.
        mView.highlightEndurance(needHighlightEndurance(endurance, eet));
    }

    @Override
    public void onActionSetEnrouteTime(int hours, int minutes) {
        final String enrouteTime = String.format(Locale.US, "%02d", hours) + ":" + String.format(Locale.US, "%02d", minutes);
        PlanDraft.getInstance().setEET(enrouteTime);
        // Endurance is derived from the new EET by QuickFileModel and stored in the draft, so both
        // fields stay consistent.
        final String endurance = QuickFileModel.getInstance().calculateEndurance(enrouteTime);
        PlanDraft.getInstance().setEndurance(endurance);
        mView.setEnduranceAndEET(endurance, enrouteTime);
        mView.highlightEndurance(needHighlightEndurance(endurance, enrouteTime));
    }

    @Override
    public void onActionSetFlightLevel(String flightLevel) {
        QuickFileModel.getInstance().setFlightLevel(flightLevel);
    }

    @Override
    public void onActionSetTime(int hours, int minutes) {
        QuickFileModel.getInstance().setTime(hours, minutes);
        Calendar eobt = PlanDraft.getInstance().getEOBT();
        final String dateStr = SDF_DATE.format(eobt.getTime()).toUpperCase();
        final String timeStr = SDF_TIME.format(eobt.getTime());
        mView.setDateAndTime(dateStr, timeStr);
    }

    @Override
    public void onActionSetupView() {
        setupViews();
    }

    @Override
    public void onActionSpeedChanged(final String speed) {
        PlanDraft.getInstance().setSpeed(speed);
        QuickFileModel.getInstance().calculateEETAndEndurance();
    }

    @Override
    public void onActionSwitchEETAuto(final boolean select) {
        QuickFileModel.getInstance().setEetAuto(select);
    }

    @Override
    public void onActionSwitchEnduranceAuto(final boolean select) {
        QuickFileModel.getInstance().setEnduranceAuto(select);
    }

    @Override
    public void onActionSwitchFileToAddresses(final boolean select) {
        PlanDraft.getInstance().setFileToAddresses(select);
    }

    /**
     * Sent when EET and endurance are recalculated. The draft receives only the EET here; the
     * endurance value is only displayed.
     */
    @Subscribe
    public void onEvent(final EventUpdateEnduranceAndEET event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                PlanDraft.getInstance().setEET(event.getEnrouteTime());
                mView.setEnduranceAndEET(event.getEndurance(), event.getEnrouteTime());
                mView.highlightEndurance(needHighlightEndurance(event.getEndurance(), event.getEnrouteTime()));
            }
        });
    }

    /**
     * Opens the alternate dialog for slot 1 or 2 with that slot's stored airport, STAR, route and
     * level. An ICAO code is passed only when the destination is an Airport of type 500.
     */
    @Override
    public void onShowAlternateDialog(boolean first) {
        IRoutePoint ades = PlanDraft.getInstance().getADES();
        String desIcao = "";
        Location adesLocation = null;
        if (ades != null) {
            if (ades.getType() == 500 &&
                    ades.getOriginal() instanceof Airport) {
                desIcao = ((Airport) ades.getOriginal()).getIcao();
            }
            // The destination's location is passed even when it is not an airport, and it is null
            // when no destination is set.
            adesLocation = ades.getLocation();
        }
        if (first) {
            mView.showAlternateDialog(desIcao, adesLocation, PlanDraft.getInstance().getAlternate1(),
                    PlanDraft.getInstance().getAlternate1Star(), PlanDraft.getInstance().getAlternate1RouteStr(),
                    PlanDraft.getInstance().getAlternate1FlightLevel(), true);
        } else {
            mView.showAlternateDialog(desIcao, adesLocation, PlanDraft.getInstance().getAlternate2(),
                    PlanDraft.getInstance().getAlternate2Star(), PlanDraft.getInstance().getAlternate2RouteStr(),
                    PlanDraft.getInstance().getAlternate2FlightLevel(), false);
        }
    }

    /**
     * Must run before the view expects event updates; the isRegistered check keeps repeated calls
     * from registering twice.
     */
    @Override
    public void subscribeOnEvents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        addressesEnabledPresenter.onStart();
    }

    /**
     * Unregisters without checking, so it is meant to pair with subscribeOnEvents.
     */
    @Override
    public void unSubscribeFromEvents() {
        EventBus.getDefault().unregister(this);
        addressesEnabledPresenter.onStop();
    }

    @Subscribe
    public void onEvent(final EventAutorouteChangeFlightLevelAndRules event) {
        // Events without autoroute data are ignored.
        if (event.getAutorouteData() == null) {
            return;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                AutorouterItemModel autorouteData = event.getAutorouteData();
                PlanDraft.getInstance().setFlightLevel(autorouteData.getFl());
                // The autoroute's rule and level replace the draft's values and the view's, in
                // that order.
                PlanDraft.getInstance().setFlightRule(autorouteData.getRules(), true);
                mView.setFlightRule(autorouteData.getRules());
                mView.setFlightLevel(autorouteData.getFl());
            }
        });
    }

    @Subscribe
    public void onEvent(final EventRefreshTemplateUI event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.refreshDOFVisibility();
                mView.refreshPlanLabelVisibility();
            }
        });
    }

    /**
     * Reacts to the route parser proposing a new flight rule: either the user's last manual rule
     * is restored or the parser's rule is adopted.
     */
    @Subscribe
    public void onEvent(final EventRouteParserChangeFlightRules event) {
        final String flightRule = event.getNewFlightRule();
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Restoring uses mUsersFlightRule, which is set only by a manual selection, so it
                // stays null until the user has picked a rule.
                if (event.isUserForcesToUseOldFlightRule()) {
                    PlanDraft.getInstance().setFlightRule(mUsersFlightRule, mUserForceFlightRuleChange);
                    mView.setAutomaticFlightRuleChange(!QuickFileModel.getInstance().getUserForcesFlightRuleChange());
                    mView.setFlightRule(mUsersFlightRule);
                } else {
                    // An adopted parser rule is stored with false, marking it as not forced by the
                    // user.
                    PlanDraft.getInstance().setFlightRule(flightRule, false);
                    mView.setAutomaticFlightRuleChange(!QuickFileModel.getInstance().getUserForcesFlightRuleChange());
                    mView.setFlightRule(flightRule);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(AircraftListFinishedEvent event) {
        // Reloads the list from the database. The list and the selection position are computed on
        // the posting thread, and only the view calls go to mUIHandler.
        mAircraftList = Db.getAircraftSQL().getAircraftList(UserInfo.getInstance().getEmail(), mPreferences.getString("lastAircraftID", ""));
        final AircraftsArrayAdapter dataAdapterAircraft = new AircraftsArrayAdapter(mContext, mAircraftList);
        dataAdapterAircraft.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final int positionSelection = getSelectedAircraftPosition();
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.showHideAircraftProgress(false);
                mView.initAircraftSpinner(dataAdapterAircraft, positionSelection);
            }
        });
    }

    /**
     * Clears only the two labels; the draft's alternates are not touched here.
     */
    @Subscribe
    public void onEvent(EventClearAlternates event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.setAlternateLabel("", true);
                mView.setAlternateLabel("", false);
                EventBus.getDefault().post(new EventHideKeyboard());
            }
        });
    }

    /**
     * Only events with status 2 refresh the form from settings; all others are ignored.
     */
    @Subscribe
    public void onEvent(final GetAccountDetailsJob.GetAccountDetailsEvent event) {
        if (event.getStatus() == 2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    QuickFileFormPresenterImpl.this.mView.updateFromSettings();
                }
            });
        }
    }

    @Subscribe
    public void onEvent(final LoadFilingAddressesJob.LoadFilingAddressesEvent event) {
        // An empty address list is ignored.
        if (event.getAddresses().size() > 0) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Loaded addresses fill the draft only when it has none, so addresses already
                    // in the draft are kept.
                    if (TextUtils.isEmpty(PlanDraft.getInstance().getAddressesStr())) {
                        PlanDraft.getInstance().setAddresses(event.getAddresses().toArray(new String[event.getAddresses().size()]));
                        QuickFileFormPresenterImpl.this.mView.setAddresses(PlanDraft.getInstance().getAddressesStr());
                        QuickFileFormPresenterImpl.this.mView.setFileToAddresses(PlanDraft.getInstance().getFileToAddresses());
                    }
                }
            });
        }
    }
}
