/*
 * A form screen for editing a flight plan draft. onCreate loads the user's crew, onCreateView
 * binds every widget and creates the presenter, and initViews, called through the view interface,
 * attaches the filters, adapters and listeners. User edits travel through those listeners to the
 * presenter's onAction methods, while the presenter pushes values back through the setter methods.
 * commitPlanDraft copies the widgets into the shared PlanDraft singleton. The static code lists
 * turn spinner positions into codes, and QuickFileModel's action value picks the date and label
 * layout. Every listener dereferences mPresenter, so none may fire before onCreateView has run.
 */
package com.DradeNor.activity.quickfile.form;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import apinew.model.UserData;

import com.DradeNor.R;
import com.DradeNor.activity.plans.dialog.EditFilingAddressesDialog;
import com.DradeNor.activity.plans.dialog.EditRemarksDialog;
import com.DradeNor.activity.quickfile.FlightRule;
import com.DradeNor.activity.quickfile.FlightSTS;
import com.DradeNor.activity.quickfile.FlightType;
import com.DradeNor.activity.quickfile.PhoneTextWatcher;
import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.activity.quickfile.QuickFileModel;
import com.DradeNor.activity.quickfile.form.alternate.AlternateAirportDialog;
import com.DradeNor.activity.quickfile.validator.EobtValidator;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.Crew;
import com.DradeNor.database.model.SidStar;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.map.features.GlobeFragment;
import com.DradeNor.utils.input.DigitInputFilter;
import com.DradeNor.webview.WebViewDialogFragment;

import dialogs.NumberPickerDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import screens.Flights.DatePickerDialogFragment;
import screens.Flights.TimePickerDialogFragment;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;

/**
 * Implements the view side of a presenter pair: the presenter calls the public setters and show
 * methods, and the fragment reports user actions back through the presenter's methods.
 */
public class QuickFileFormFragment extends Fragment implements QuickFileFormView {

    public static final String TAG = QuickFileFormFragment.class.getSimpleName();

    /**
     * Each list is built once per process from its enum's values in declaration order, and its
     * spinner shows the same list, so a spinner position i always maps to entry i here; the
     * listeners rely on this to turn a selection into a code.
     */
    public static final ArrayList<Pair<String, String>> FLIGHT_RULES_LIST = new ArrayList<>();
    public static final ArrayList<Pair<String, String>> FLIGHT_TYPES_LIST = new ArrayList<>();
    /**
     * Unlike the other two, this static list grows at runtime when setFlightSTR inserts a custom
     * value, and the insertion stays for every later fragment instance in the process.
     */
    public static final ArrayList<Pair<String, String>> FLIGHT_STS_LIST = new ArrayList<>();

    static {
        // Each entry pairs the code sent to the presenter and the draft (first) with the text
        // shown to the user (second).
        for (FlightRule rule : FlightRule.values()) {
            FLIGHT_RULES_LIST.add(new Pair<>(rule.getRule(), rule.getDescription()));
        }
        for (FlightType type : FlightType.values()) {
            FLIGHT_TYPES_LIST.add(new Pair<>(type.getType(), type.getDescription()));
        }

        for (FlightSTS type : FlightSTS.values()) {
            FLIGHT_STS_LIST.add(new Pair<>(type.getSts(), type.getDescription()));
        }
    }

    // S T A T E   ================================

    // SWITCHES

    public SwitchCompat mSwitchEETAuto;
    public SwitchCompat mSwitchEnduranceAuto;

    // TEXTVIEW

    public TextView mAlternate1TextView;
    public TextView mAlternate2TextView;

    // SPINNER

    public Spinner mSpinnerCommander;
    public Spinner mSpinnerFlightType;
    public Spinner mSpinnerFlightRules;
    public Spinner mSpinnerFlightSTS;
    public Spinner mSpinnerAircraft;

    // BUTTON

    public Button mBtnDate;

    public Button mBtnDateNow;

    public Button mBtnTime;

    public Button mBtnTimePlus;

    public Button mBtnEnrouteTime;

    public Button mBtnEndurance;

    // EDITVIEW

    public EditText mEtPhoneNumber;

    public EditText mEtPOB;

    public EditText mEtFlightLevel;

    public EditText mEtFlightNumber;

    public EditText mEtFlightSpeed;

    public EditText mEtPlanLabel;

    // VIEW

    public View mViewDOFContainer;

    public View mViewDOFHeader;

    public View mContainerAddresses;

    public View mContainerRemarks;

    //progresss

    public ProgressBar mProgressAircraft;

    // OTHER

    public TextView mHeaderPlanLabel;

    public LinearLayout mAlternate1Container;

    public LinearLayout mAlternate2Container;

    public TextView mTvAddresses;

    public TextView mTvRemarks;

    public SwitchCompat mFileToAFTNAddressesSwitch;

    /**
     * Loaded in onCreate and handed to the commander spinner's adapter as the same list object, so
     * a spinner position indexes this list directly; checkingCrewList can append the logged-in
     * user at its end.
     */
    public ArrayList<Crew> mCrewList;
    public QuickFileFormPresenter mPresenter;
    /**
     * Gates the add-aircraft action for a selection at position 0: setupViews clears it, while
     * initAircraftSpinner and a finished touch on a real item at position 0 set it.
     */
    public boolean mCanOpenAircraftDialog;
    /**
     * Passed to the presenter with each flight rule selection; setFlightRule can only keep or
     * clear it, so once false it stays false until setAutomaticFlightRuleChange(true) is called.
     */
    public boolean mAutomaticFlightRuleChange;
    public GlobeFragment mGlobeFragment;


    /**
     * The three states step forward only: onShowForm moves NOT_INITIALIZED to INITIALIZED, and a
     * later onShowForm or the first flight rule selection moves it to INITIALIZED_HANDLED.
     */
    public final int FORM_STATE_NOT_INITIALIZED = 0;
    public final int FORM_STATE_INITIALIZED = 1;
    public final int FORM_STATE_INITIALIZED_HANDLED = 2;

    public int mIsFormOpenedManuallyState = FORM_STATE_NOT_INITIALIZED;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the crew list is ready when initViews builds the commander
        // adapter from it.
        mCrewList = Db.getCrewSQL().getCrewList(UserInfo.getInstance().getEmail());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.frg_quick_file_form, container, false);

        mAlternate1TextView = view.findViewById(R.id.frg_quick_file_form_alternate_1);
        mAlternate2TextView = view.findViewById(R.id.frg_quick_file_form_alternate_2);
        mAlternate1Container = view.findViewById(R.id.frg_quick_file_form_alternate_1_container);
        mAlternate2Container = view.findViewById(R.id.frg_quick_file_form_alternate_2_container);
        mViewDOFContainer = view.findViewById(R.id.frg_quick_file_form_plan_dof_container);
        mViewDOFHeader = view.findViewById(R.id.frg_quick_file_form_plan_dof_header);
        mBtnDate = view.findViewById(R.id.frg_quick_file_form_btn_date);
        mBtnDateNow = view.findViewById(R.id.frg_quick_file_form_btn_date_now);
        mBtnTime = view.findViewById(R.id.frg_quick_file_form_btn_time);
        mBtnTimePlus = view.findViewById(R.id.frg_quick_file_form_btn_time_plus_five);
        mBtnEnrouteTime = view.findViewById(R.id.frg_quick_file_form_btn_enroute_time);
        mSwitchEETAuto = view.findViewById(R.id.frg_quick_file_form_switch_eet_manual);
        mSpinnerAircraft = view.findViewById(R.id.frg_quick_file_form_spinner_aircraft);
        mProgressAircraft = view.findViewById(R.id.frg_quick_file_form_progress_aircraft);
        mEtFlightNumber = view.findViewById(R.id.frg_quick_file_form_et_flight_number);
        mSpinnerFlightRules = view.findViewById(R.id.frg_quick_file_form_spinner_flight_rules);
        mEtFlightSpeed = view.findViewById(R.id.frg_quick_file_form_et_flight_speed);
        mEtFlightLevel = view.findViewById(R.id.frg_quick_file_form_et_flight_level);
        mSpinnerCommander = view.findViewById(R.id.frg_quick_file_form_spinner_commander);
        mEtPhoneNumber = view.findViewById(R.id.frg_quick_file_form_et_phone_number);
        mSpinnerFlightType = view.findViewById(R.id.frg_quick_file_form_spinner_flight_type);
        mSpinnerFlightSTS = view.findViewById(R.id.frg_quick_file_form_spinner_flight_sts);
        mBtnEndurance = view.findViewById(R.id.frg_quick_file_form_btn_endurance);
        mSwitchEnduranceAuto = view.findViewById(R.id.frg_quick_file_form_switch_endurance_auto);
        mEtPOB = view.findViewById(R.id.frg_quick_file_form_et_pob);
        mHeaderPlanLabel = view.findViewById(R.id.frg_quick_file_form_plan_label_header);
        mEtPlanLabel = view.findViewById(R.id.frg_quick_file_form_et_plan_label);
        mContainerAddresses = view.findViewById(R.id.frg_quick_file_form_addresses_container);
        mTvAddresses = view.findViewById(R.id.frg_quick_file_form_addresses_value);
        mContainerRemarks = view.findViewById(R.id.frg_quick_file_form_remarks_container);
        mTvRemarks = view.findViewById(R.id.frg_quick_file_form_remarks_value);
        mFileToAFTNAddressesSwitch = view.findViewById(R.id.frg_quick_file_form_addresses_switch);

        // Built here but attached to the phone field only in initViews.
        mPhoneTextWatcher = new PhoneTextWatcher(mEtPhoneNumber, false);

        // The presenter gets this fragment as its view; it must exist before initViews wires the
        // listeners, since each of them calls into it.
        mPresenter = new QuickFileFormPresenterImpl(getContext(), this);

        mPresenter.subscribeOnEvents();

        // The globe fragment is looked up in the host activity and may be null, which is why the
        // aircraft listeners check it before use.
        mGlobeFragment = (GlobeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.act_main_frg_globe);

        return view;
    }

    /**
     * The first call marks the form as freshly shown; any later call marks it handled, so the
     * flight rule listener passes true to the presenter only for the first rule selection after
     * the first show.
     */
    public void onShowForm() {
        if (mIsFormOpenedManuallyState == FORM_STATE_NOT_INITIALIZED) {
            mIsFormOpenedManuallyState = FORM_STATE_INITIALIZED;
        } else {
            mIsFormOpenedManuallyState = FORM_STATE_INITIALIZED_HANDLED;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // start listening for events and refresh the crew from settings
        mPresenter.subscribeOnEvents();
        // Rebuilding the commander adapter on each start picks up crew changes made while the
        // screen was stopped, keeping the previous selection when its position still exists.
        updateFromSettings();
    }

    @Override
    public void onStop() {
        // Unsubscribes before the superclass call, mirroring onStart, so no event reaches the form
        // after it stops.
        mPresenter.unSubscribeFromEvents();
        super.onStop();
    }


    // V I E W   D E L E G A T E   D R I V E N   M E T H O D S  ======================================================

    @Override
    public void commitPlanDraft() {
        // The draft is a process-wide singleton, so these values are visible to any other code
        // reading PlanDraft after this call.
        final PlanDraft planDraft = PlanDraft.getInstance();

        // SPEED
        planDraft.setSpeed(mEtFlightSpeed.getText().toString());
        // ALTITUDE
        String level = mEtFlightLevel.getText().toString().trim();
        // The raw text is stored first so that getFlightLevelInt reads this input; the padded form
        // is then written back to both the field and the draft.
        planDraft.setFlightLevel(level);
        // For an A or F prefix the letter is kept and the number padded to three digits: if
        // getFlightLevelInt gives 8 for "F8", the text becomes "F008". Only the exact text "VFR"
        // skips padding; "V", "VF" and an empty field fall into the digit branch.
        if (level.startsWith("F") || level.startsWith("A")) {
            level = level.substring(0, 1) + String.format(Locale.US, "%03d", planDraft.getFlightLevelInt());
            // This setText fires mLevelTextWatcher, and the padded text still matches its pattern,
            // so the watcher keeps it and reports it to the presenter.
            mEtFlightLevel.setText(level);
            planDraft.setFlightLevel(level);
        } else if (!TextUtils.equals("VFR", level)) {
            level = String.format(Locale.US, "%03d", planDraft.getFlightLevelInt());
            mEtFlightLevel.setText(level);
            planDraft.setFlightLevel(level);
        }
        // RULE
        planDraft.setFlightRule(FLIGHT_RULES_LIST.get(mSpinnerFlightRules.getSelectedItemPosition()).first, true);
        // TYPES
        planDraft.setFlightType(FLIGHT_TYPES_LIST.get(mSpinnerFlightType.getSelectedItemPosition()).first);
        // FLIGHT_STS_LIST
        planDraft.setFlightSTS(FLIGHT_STS_LIST.get(mSpinnerFlightSTS.getSelectedItemPosition()).first);
        // PHONE
        planDraft.setPhone(mEtPhoneNumber.getText().toString());
        // ENDURANCE
        planDraft.setEndurance(mBtnEndurance.getText().toString());
        // POB
        planDraft.setPOB(mEtPOB.getText().toString());
        // FLIGHT_NUMBER
        planDraft.setFlightNumber(mEtFlightNumber.getText().toString());

        // EET
        planDraft.setEET(mBtnEnrouteTime.getText().toString());

        // COMMANDER
        if (mCrewList.size() > 0 && mSpinnerCommander.getSelectedItemPosition() >= 0) {
            planDraft.setCommander(mCrewList.get(mSpinnerCommander.getSelectedItemPosition()).getLastName());
        } else {
            planDraft.setCommander("");
        }

        // LABEL
        planDraft.setPlanLabel(mEtPlanLabel.getText().toString().trim());
    }

    @Override
    public void hideAddressesSection() {
        mContainerAddresses.setVisibility(View.GONE);
    }

    /**
     * An error colour overrides everything else. Otherwise the colour follows the auto switch,
     * grey when auto and white when manual, as mSwitchEnduranceAutoListener does. The colour is
     * read through the button's context, which a posted update still has after the screen is left.
     */
    @Override
    public void highlightEndurance(boolean isError) {
        int colorId;
        if (isError) {
            colorId = R.color.color_error_text;
        } else {
            colorId = mSwitchEnduranceAuto.isChecked() ? R.color.rrgrey : R.color.color0_white;
        }
        mBtnEndurance.setTextColor(ContextCompat.getColor(mBtnEndurance.getContext(), colorId));
    }

    @Override
    public void initAircraftSpinner(AircraftsArrayAdapter adapter, int lastely) {
        // An index outside the adapter leaves the spinner's selection and mCanOpenAircraftDialog
        // unchanged; any in-range index sets the gate to true before selecting it.
        mSpinnerAircraft.setAdapter(adapter);
        if (lastely >= 0 && lastely < adapter.getCount()) {
            final Aircraft lastly = adapter.getItem(lastely);
            if (lastely == 0 && !"Loading...".equalsIgnoreCase(lastly.getTailNumber())) {
                mCanOpenAircraftDialog = true;
            } else if (lastely == 1 && !"Loading...".equalsIgnoreCase(lastly.getTailNumber())) {
                mCanOpenAircraftDialog = true;
            } else {
                mCanOpenAircraftDialog = true;
            }
            // This selection reaches mOnSelectAircraftListener, which with the gate now set and an
            // index of 0 asks the presenter to add an aircraft.
            mSpinnerAircraft.setSelection(lastely, true);
        }
    }

    @Override
    public void initViews() {
        mAlternate1Container.setOnClickListener(mOnClickListener);
        mAlternate2Container.setOnClickListener(mOnClickListener);

        mBtnDate.setOnClickListener(mOnClickListener);
        mBtnDate.setOnClickListener(mOnClickListener);
        mBtnDateNow.setOnClickListener(mOnClickListener);
        mBtnTime.setOnClickListener(mOnClickListener);
        mBtnTimePlus.setOnClickListener(mOnClickListener);
        mBtnEnrouteTime.setOnClickListener(mOnClickListener);
        mBtnEndurance.setOnClickListener(mOnClickListener);
        // The endurance button starts disabled; only turning the endurance auto switch off through
        // its listener enables it.
        mBtnEndurance.setEnabled(false);
        mBtnEndurance.setClickable(false);

        mSwitchEnduranceAuto.setOnCheckedChangeListener(mSwitchEnduranceAutoListener);

        // Filters run in array order: at most four characters, upper-cased, then only the
        // characters the digit filter accepts.
        mEtFlightSpeed.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4), //max characters
                new InputFilter.AllCaps(), //convert lowercase to uppercase
                mDigitInputFilter});
        mEtFlightSpeed.addTextChangedListener(mSpeedTextWatcher);

        // No digit filter here because levels may start with A, F or V; the watcher's pattern does
        // the remaining validation.
        mEtFlightLevel.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4), //max characters
                new InputFilter.AllCaps()}); //convert lowercase to uppercase
        mEtFlightLevel.addTextChangedListener(mLevelTextWatcher);

        mEtPhoneNumber.addTextChangedListener(mPhoneTextWatcher);

        // POB accepts at most three digits, so the count tops out at 999.
        mEtPOB.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(3),
                mDigitInputFilter});

        mEtFlightNumber.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6),
                new InputFilter.AllCaps()});
        // The visible-password variation with suggestions off keeps the keyboard from
        // autocorrecting or capitalising the flight number text as words.
        mEtFlightNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The adapter wraps mCrewList itself, so mOnSelectCommanderListener can index mCrewList
        // with the spinner's position.
        mSpinnerCommander.setAdapter(
                new CrewArrayAdapter(getContext(), mCrewList));

        mSpinnerCommander.setOnItemSelectedListener(mOnSelectCommanderListener);

        mSpinnerFlightType.setAdapter(
                new SimpleArrayAdapter(getContext(), FLIGHT_TYPES_LIST));
        mSpinnerFlightType.setOnItemSelectedListener(mOnSelectFlightTypeListener);

        mSpinnerFlightRules.setAdapter(
                new SimpleArrayAdapter(getContext(), FLIGHT_RULES_LIST));
        mSpinnerFlightRules.setOnItemSelectedListener(mOnSelectFlightRuleListener);

        mSpinnerFlightSTS.setAdapter(
                new SimpleArrayAdapter(getContext(), FLIGHT_STS_LIST));
        mSpinnerFlightSTS.setOnItemSelectedListener(mOnSelectFlightSTSListener);

        mSpinnerAircraft.setOnItemSelectedListener(mOnSelectAircraftListener);
        mSpinnerAircraft.setOnTouchListener(mOnAircraftTouchListener);

        mSwitchEETAuto.setOnCheckedChangeListener(mSwitchEETAutoListener);

        // Both visibility helpers run after the listeners are set; the plan label field has no
        // watcher, so clearing its text here reports nothing to the presenter.
        refreshPlanLabelVisibility();
        refreshDOFVisibility();
        mContainerAddresses.setOnClickListener(mOnClickListener);
        mFileToAFTNAddressesSwitch.setOnCheckedChangeListener(mSwitchFileToAddresses);
        mContainerRemarks.setOnClickListener(mOnClickListener);
    }

    @Override
    public void openAddAircraftDialog() {
        //if we don't have internet connection - we will show dialog with error
        if (!ConnectionDetector.isConnectedToInternet()) {
            // Without a connection only the error dialog is shown; otherwise a web view opens the
            // aircraft page and closing it notifies the presenter through
            // onActionCloseAirportsDialog.
            DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
        } else {
            DialogManager.showWebViewDialog(getFragmentManager(), CommonUrls.open_aircraft, false, new WebViewDialogFragment.OnCloseListener() {
                @Override
                public void onCloseClick() {
                    mPresenter.onActionCloseAirportsDialog();
                }
            });
        }
    }

    @Override
    public void refreshDOFVisibility() {

        // Action values 5 and 6 hide the date container and show its header; the header uses
        // INVISIBLE rather than GONE otherwise, so it keeps its layout space.
        final byte action = QuickFileModel.getInstance().getQuickFileAction();
        if (action == 5 || action == 6) {
            mViewDOFContainer.setVisibility(View.GONE);
            mViewDOFHeader.setVisibility(View.VISIBLE);
        } else {
            mViewDOFContainer.setVisibility(View.VISIBLE);
            mViewDOFHeader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshPlanLabelVisibility() {

        final byte action = QuickFileModel.getInstance().getQuickFileAction();
        // For the same two action values only the header text changes, so the label keeps its
        // current text and filters; every other action resets the filters to 30 upper-cased
        // characters and clears the label.
        if (action == 5 || action == 6) {
            mHeaderPlanLabel.setText(R.string.lbl_plan_template_name);
        } else {
            mEtPlanLabel.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(30),
                    new InputFilter.AllCaps(),
                    mLetterOrDigitInputFilter});
            mEtPlanLabel.setText("");
            mHeaderPlanLabel.setText(R.string.lbl_plan_label);
        }
    }

    @Override
    public void setAddresses(String value) {
        mTvAddresses.setText(value);
    }

    @Override
    public void setAlternateLabel(String value, boolean isAlt1) {
        if (isAlt1) {
            mAlternate1TextView.setText(value);
        } else {
            mAlternate2TextView.setText(value);
        }
    }

    @Override
    public void setAutomaticFlightRuleChange(boolean isAutomaticChange) {
        mAutomaticFlightRuleChange = isAutomaticChange;
    }

    @Override
    public void setCommander(String commander) {
        // An empty commander with a named first crew member selects that member and copies their
        // mobile; the selection listener then reports them to the presenter only if their last
        // name differs from the draft's commander.
        if (TextUtils.isEmpty(commander) &&
                (mCrewList != null && mCrewList.size() > 0
                        && !TextUtils.isEmpty(mCrewList.get(0).getLastName()))) {
            mSpinnerCommander.setSelection(0, true);
            // We need to set phone when we selecting commander
            Crew crew = (Crew) mSpinnerCommander.getSelectedItem();
            if (crew != null) {
                mEtPhoneNumber.setText(crew.getMobile());
            }
            return;
        }
        // The adapter is rebuilt before searching, so a user just added by checkingCrewList can be
        // found by last name.
        updateFromSettings();
        // getItemAtPosition gives null for no selection, in which case no search is made; an
        // unmatched name also leaves the selection as it is, and the first matching last name
        // wins.
        Crew currentSelectedItem = (Crew) mSpinnerCommander.getItemAtPosition(mSpinnerCommander.getSelectedItemPosition());
        if (currentSelectedItem != null && !TextUtils.equals(currentSelectedItem.getLastName(), commander)) {
            int itemsCount = mSpinnerCommander.getCount();
            for (int i = 0; i < itemsCount; i++) {
                Crew availableCrew = (Crew) mSpinnerCommander.getItemAtPosition(i);
                if (TextUtils.equals(availableCrew.getLastName(), commander)) {
                    mSpinnerCommander.setSelection(i, true);
                    // We need to set phone when we selecting commander
                    mEtPhoneNumber.setText(availableCrew.getMobile());
                    break;
                }
            }
        }
    }

    @Override
    public void setDateAndTime(String dateStr, String timeStr) {
        mBtnDate.setText(dateStr);
        mBtnTime.setText(timeStr);

        // The validator is created on first use and kept for later calls.
        if (mEobtValidator == null) {
            mEobtValidator = new EobtValidator(0, 3);
        }

        // An off-block time in the past is not highlighted for template actions
        final byte action = QuickFileModel.getInstance().getQuickFileAction();
        // The two template action values and any validator result other than 3 restore the normal
        // white text; only a result of 3 shows both buttons in the error colour.
        if (action == 5
                || action == 6
                || mEobtValidator.isValid(PlanDraft.getInstance()) != 3) {
            clearOffBlockTimeInPast();
        } else {
            showOffBlockTimeInPast();
        }
    }

    @Override
    public void setEETAuto(boolean isAutoEET) {
        if (mSwitchEETAuto.isChecked() != isAutoEET) {   // don't re-trigger the listener when the state is unchanged
            mSwitchEETAuto.setChecked(isAutoEET);
        }
    }

    @Override
    public void setEnduranceAndEET(String endurance, String eet) {
        mBtnEndurance.setText(endurance);
        mBtnEnrouteTime.setText(eet);
    }

    @Override
    public void setFileToAddresses(boolean isEnableAddresses) {
        // CompoundButton notifies only on an actual state change, and then mSwitchFileToAddresses
        // passes the new state on to the presenter.
        mFileToAFTNAddressesSwitch.setChecked(isEnableAddresses);
    }

    @Override
    public void setFileToAddressesEnable(boolean isEnable) {
        mFileToAFTNAddressesSwitch.setEnabled(isEnable);
    }

    @Override
    public void setFlightLevel(String level) {
        // This setText fires mLevelTextWatcher, which validates the text and reports it back to
        // the presenter.
        mEtFlightLevel.setText(level);
    }

    @Override
    public void setFlightNumber(String flightNumber) {
        mEtFlightNumber.setText(flightNumber);
    }

    @Override
    public void setFlightRule(String rule) {

        // The flag is kept only when the rule is found and differs from the current selection; a
        // rule already selected or not in the list clears it. With rule X selected,
        // setFlightRule(Y) for a listed Y selects Y and keeps the flag, while setFlightRule(X)
        // clears it.
        boolean isAutomaticFlightRuleChange = true;
        if (!TextUtils.equals(FLIGHT_RULES_LIST.get(mSpinnerFlightRules.getSelectedItemPosition()).first, rule)) {
            final int filghtRulesCount = FLIGHT_RULES_LIST.size();
            for (int i = 0; i < filghtRulesCount; i++) {
                if (TextUtils.equals(FLIGHT_RULES_LIST.get(i).first, rule)) {
                    // The selection listener reads mAutomaticFlightRuleChange when it fires and
                    // passes it to the presenter with the chosen rule.
                    mSpinnerFlightRules.setSelection(i, true);
                    setAutomaticFlightRuleChange(isAutomaticFlightRuleChange && mAutomaticFlightRuleChange);
                    return;
                }
            }
        }

        isAutomaticFlightRuleChange = false;
        setAutomaticFlightRuleChange(isAutomaticFlightRuleChange && mAutomaticFlightRuleChange);
    }

    /**
     * Listed values are selected by code. A custom STS is inserted into the shared static list at
     * position 1, with the value as its own description, unless it is already there; then selected.
     */
    @Override
    public void setFlightSTR(String sts) {
        if (!TextUtils.equals(FLIGHT_STS_LIST.get(mSpinnerFlightSTS.getSelectedItemPosition()).first, sts)) {
            if (!FlightSTS.Companion.isCustomSTS(sts)) {
                final int count = FLIGHT_STS_LIST.size();
                for (int i = 0; i < count; i++) {
                    if (TextUtils.equals(FLIGHT_STS_LIST.get(i).first, sts)) {
                        mSpinnerFlightSTS.setSelection(i, true);
                        break;
                    }
                }
            } else {
                final Pair<String, String> customSts = new Pair<>(sts, sts);
                // Pair equality compares both elements, and a custom pair holds the value twice,
                // so each custom value is inserted only once however often it is set.
                int index = FLIGHT_STS_LIST.indexOf(customSts);
                if (index < 0) {
                    // Inserting at index 1 keeps entry 0 first and shifts the later entries down
                    // by one; the adapter is told before selecting, so the new position exists in
                    // the spinner.
                    FLIGHT_STS_LIST.add(1, customSts);
                    ((SimpleArrayAdapter) mSpinnerFlightSTS.getAdapter()).notifyDataSetChanged();
                    index = 1;
                }
                mSpinnerFlightSTS.setSelection(index, true);
            }
        }
    }

    @Override
    public void setFlightSpeed(String speed) {
        mEtFlightSpeed.setText(speed);
    }

    @Override
    public void setFlightType(String type) {
        // A type that matches no list entry leaves the current selection unchanged.
        if (!TextUtils.equals(FLIGHT_TYPES_LIST.get(mSpinnerFlightType.getSelectedItemPosition()).first, type)) {
            final int filghtTypesCount = FLIGHT_TYPES_LIST.size();
            for (int i = 0; i < filghtTypesCount; i++) {
                if (TextUtils.equals(FLIGHT_TYPES_LIST.get(i).first, type)) {
                    mSpinnerFlightType.setSelection(i, true);
                    break;
                }
            }
        }
    }

    @Override
    public void setPOB(String POBCount) {
        mEtPOB.setText(POBCount);
    }

    @Override
    public void setPhoneNumber(String phone) {
        mEtPhoneNumber.setText(phone);
    }

    @Override
    public void setPlanLabel(String label) {
        mEtPlanLabel.setText(label);
    }

    @Override
    public void setRemarks(String value) {
        mTvRemarks.setText(value);
    }

    @Override
    public void setupViews() {
        // The gate is cleared before the presenter sets the views up, so an aircraft selection
        // made during setup opens the add-aircraft action only if initAircraftSpinner sets the
        // gate again.
        mCanOpenAircraftDialog = false;
        mPresenter.onActionSetupView();
    }

    @Override
    public void showAddressesSection() {
        mContainerAddresses.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAlternateDialog(@NonNull String name,
                                    @Nullable Location currentDepPosition,
                                    @Nullable Airport planArr,
                                    @Nullable SidStar defaultAlterSid,
                                    @Nullable String planAlterName,
                                    @Nullable String alteId,
                                    boolean isAlt1) {
        // The user's choice is passed unchanged to the presenter, which decides what to store for
        // the alternate.
        AlternateAirportDialog
                .newInstance(name, currentDepPosition, planArr, alteId, defaultAlterSid,
                        planAlterName, isAlt1,
                        new AlternateAirportDialog.ActionListener() {
                            @Override
                            public void onActionApply(@Nullable Airport airport, @Nullable SidStar alterSid, @Nullable String rwy, @Nullable String alterName, boolean isAlt1) {
                                mPresenter.onActionApplyAlternate(airport, alterSid, rwy, alterName, isAlt1);
                            }
                        })
                .showDialog(getFragmentManager());
    }

    @Override
    public void showEditFilingAddressesDialog() {
        EditFilingAddressesDialog
                .newInstance(PlanDraft.getInstance().getAddresses(), new EditFilingAddressesDialog.ActionListener() {
                    @Override
                    public void onActionApply(@NonNull String[] addresses) {
                        // The switch can be turned on only when at least one address exists; an
                        // empty address string also unchecks it, which reports the change to the
                        // presenter through the switch listener.
                        PlanDraft.getInstance().setAddresses(addresses);
                        mTvAddresses.setText(PlanDraft.getInstance().getAddressesStr());
                        setFileToAddressesEnable(PlanDraft.getInstance().getAddresses().length > 0);
                        if(PlanDraft.getInstance().getAddressesStr().isEmpty())
                            setFileToAddresses(false);
                    }
                })
                .showDialog(getFragmentManager());
    }

    @Override
    public void showEditRemarksDialog() {
        EditRemarksDialog
                .newInstance(PlanDraft.getInstance().getRemarks(), new EditRemarksDialog.ActionListener() {
                    @Override
                    public void onActionApply(@NonNull List<String> remarks) {
                        // The stored remarks are read back as a string for display, so the label
                        // shows the draft's own formatting of the list.
                        PlanDraft.getInstance().setRemarks(remarks);
                        mTvRemarks.setText(PlanDraft.getInstance().getRemarksStr());
                    }
                })
                .showDialog(getFragmentManager());
    }

    @Override
    public void showEnduranceTimePicker(String HH, String MM) {
        // The current hours and minutes go to the picker as strings under the keys "HH" and "MM",
        // and the chosen values come back through the delegate to the presenter.
        NumberPickerDialogFragment.SetValue setValue = new NumberPickerDialogFragment.SetValue() {
            @Override
            public void setValue(int hour, int minute) {
                mPresenter.onActionSetEndurance(hour, minute);
            }
        };

        // Both pickers use the activity's fragment manager and the same tag.
        NumberPickerDialogFragment np = new NumberPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putString("HH", HH);
        args.putString("MM", MM);
        np.setArguments(args);
        np.delegate = setValue;
        np.show(getActivity().getSupportFragmentManager(), NumberPickerDialogFragment.class.getSimpleName());
    }

    @Override
    public void showEnrouteTimePicker(String HH, String MM) {
        NumberPickerDialogFragment.SetValue setValue = new NumberPickerDialogFragment.SetValue() {
            @Override
            public void setValue(int hour, int minute) {
                mPresenter.onActionSetEnrouteTime(hour, minute);
            }
        };

        NumberPickerDialogFragment np = new NumberPickerDialogFragment();
        final Bundle args = new Bundle();
        args.putString("HH", HH);
        args.putString("MM", MM);
        np.setArguments(args);
        np.delegate = setValue;
        np.show(getActivity().getSupportFragmentManager(), NumberPickerDialogFragment.class.getSimpleName());
    }

    @Override
    public void showHideAircraftProgress(boolean isShow) {
        // INVISIBLE keeps the progress bar's layout space so the spinner beside it does not shift.
        mProgressAircraft.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showOffBlockTimeInPast() {
        updateOffBlockViews(ContextCompat.getColor(getContext(), R.color.color_error_text));
    }

    @Override
    public void updateFromSettings() {
        // The position is saved first because a new adapter resets the selection; checkingCrewList
        // only appends, so saved positions still point to the same members.
        final int commanderPosition = mSpinnerCommander.getSelectedItemPosition();
        // With an empty crew list checkingCrewList returns early, so the logged-in user is not
        // added and the spinner stays empty.
        checkingCrewList(Db.getUserSQL().getLoginnedUser(), mCrewList);
        mSpinnerCommander.setAdapter(new CrewArrayAdapter(getContext(), mCrewList));
        if (commanderPosition >= 0 && commanderPosition < mSpinnerCommander.getAdapter().getCount()) {
            mSpinnerCommander.setSelection(commanderPosition, false);
        }
    }








    // H E L P E R   M E T H O D S  ======================================================================

    private void clearOffBlockTimeInPast() {
        // White is the normal text colour that showOffBlockTimeInPast's error colour replaces.
        updateOffBlockViews(ContextCompat.getColor(getContext(), R.color.color0_white));
    }


    private void updateOffBlockViews(@ColorInt int color) {
        mBtnTime.setTextColor(color);
        mBtnDate.setTextColor(color);
    }

    /**
     * Updates the logged-in user's entries in the crew list, adding the user if missing.
     * Returns true if the user was added.
     */
    private boolean checkingCrewList(UserData userData, @NonNull ArrayList<Crew> crewList) {

        // An empty list or no logged-in user returns false and changes nothing.
        if ((crewList == null) || crewList.size() == 0) {
            LogUtils.LOGD(TAG, "checkingCrewList: the list is empty, nothing to do");
            return false;
        }

        if (userData == null) {
            return false;
        }

        boolean isFound = false;

        // Emails are compared ignoring case, entries without an email are skipped, and every
        // matching entry is updated, not just the first.
        for (int i = 0; i < crewList.size(); i++) {
            Crew crNow = crewList.get(i);
            if (!TextUtils.isEmpty(crNow.getEmail())) {
                if (crNow.getEmail().equalsIgnoreCase(userData.getEmail())) {
                    isFound = true;
                    crewList.get(i).setLastName(userData.getLastName());
                    crewList.get(i).setPhone(userData.getPhone());
                }
            }

        }

        // The new member is appended to mCrewList, whatever list was passed, with its first two
        // constructor fields left empty.
        if (!isFound) {
            mCrewList.add(new Crew("", "", userData.getEmail(), userData.getLastName(),
                    userData.getFirstName(), userData.getPhone()));
            return true;
        }

        return false;
    }

    /**
     * Checked means automatic: the en-route time button is disabled and greyed; unchecked enables
     * it in white and greys the switch text.
     */
    public final CompoundButton.OnCheckedChangeListener mSwitchEETAutoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mPresenter.onActionSwitchEETAuto(isChecked);
            mBtnEnrouteTime.setEnabled(!isChecked);
            mBtnEnrouteTime.setClickable(!isChecked);
            if (isChecked) {
                mBtnEnrouteTime.setTextColor(ContextCompat.getColor(getContext(), R.color.rrgrey));
            } else {
                mSwitchEETAuto.setTextColor(ContextCompat.getColor(getContext(), R.color.rrgrey));
                mBtnEnrouteTime.setTextColor(ContextCompat.getColor(getContext(), R.color.rrwhite));
            }
        }
    };

    public final CompoundButton.OnCheckedChangeListener mSwitchEnduranceAutoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The presenter is told before the button changes, then the button is enabled only in
            // manual mode, grey when automatic and white when manual.
            mPresenter.onActionSwitchEnduranceAuto(isChecked);
            mBtnEndurance.setEnabled(!isChecked);
            mBtnEndurance.setClickable(!isChecked);
            if (isChecked) {
                mBtnEndurance.setTextColor(ContextCompat.getColor(getContext(), R.color.rrgrey));
            } else {
                mBtnEndurance.setTextColor(ContextCompat.getColor(getContext(), R.color.rrwhite));
            }
        }
    };

    public final CompoundButton.OnCheckedChangeListener mSwitchFileToAddresses = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mPresenter.onActionSwitchFileToAddresses(isChecked);
        }
    };

    public final AdapterView.OnItemSelectedListener mOnSelectCommanderListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only a last name different from the draft's commander is reported, so selecting the
            // drafted commander from setCommander does not loop back to the presenter.
            final Crew crew = mCrewList.get(mSpinnerCommander.getSelectedItemPosition());
            if (!crew.getLastName().equals(PlanDraft.getInstance().getCommander())) {
                mPresenter.onActionSelectCommander(crew);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public final AdapterView.OnItemSelectedListener mOnSelectFlightTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // This also fires for the selection made when the adapter is first set, so the
            // presenter receives the initial type too.
            final String flightType = FLIGHT_TYPES_LIST.get(mSpinnerFlightType.getSelectedItemPosition()).first;
            mPresenter.onActionSelectFlightType(flightType);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public final AdapterView.OnItemSelectedListener mOnSelectFlightRuleListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final String flightRule = FLIGHT_RULES_LIST.get(mSpinnerFlightRules.getSelectedItemPosition()).first;
            // The last argument is true only for the first rule selection after the form was first
            // shown; the state is then set so later selections pass false.
            mPresenter.onActionSelectFlightRule(flightRule, mAutomaticFlightRuleChange,
                    mIsFormOpenedManuallyState == FORM_STATE_INITIALIZED);
            mIsFormOpenedManuallyState = FORM_STATE_INITIALIZED_HANDLED;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public final AdapterView.OnItemSelectedListener mOnSelectFlightSTSListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A custom STS inserted by setFlightSTR reports its own value, since it is stored as
            // the pair's first element.
            final String sts = FLIGHT_STS_LIST.get(mSpinnerFlightSTS.getSelectedItemPosition()).first;
            mPresenter.onActionSelectFlightSTS(sts);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public final AdapterView.OnItemSelectedListener mOnSelectAircraftListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A placeholder item whose tail number is "Loading..." is ignored entirely, including
            // the globe update.
            final Aircraft lastAircraft = (Aircraft) mSpinnerAircraft.getItemAtPosition(position);
            if ("Loading...".equalsIgnoreCase(lastAircraft.getTailNumber())) {
                return;
            }
            // Position 0 with the gate open asks the presenter to add an aircraft; another
            // aircraft is reported only when it differs from the draft's, and then the autoroute
            // is hidden.
            if (position == 0 && mCanOpenAircraftDialog) {
                mPresenter.onActionAddAircraft();
            } else if (!lastAircraft.equals(PlanDraft.getInstance().getAircraft())) {
                mPresenter.onActionSelectAircraft(position);
                mPresenter.onActionHideAutoroute();
            }
            // The globe is updated for every real item, including the one at position 0.
            if (mGlobeFragment != null) {
                mGlobeFragment.setupAircraftType(lastAircraft.getAircraftClassEnum());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (mGlobeFragment != null) {
                // With nothing selected the globe falls back to the user's last used aircraft from
                // the database.
                final Aircraft lastUsedAircraft = Db.getAircraftSQL().getLastUsedAircraft(UserInfo.getInstance().getEmail());
                mGlobeFragment.setupAircraftType(lastUsedAircraft.getAircraftClassEnum());
            }
        }
    };

    public final View.OnTouchListener mOnAircraftTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the touch so the spinner's dropdown does not open; false
            // lets the spinner handle it.
            final Aircraft lastAircraft = (Aircraft) mSpinnerAircraft.getItemAtPosition(mSpinnerAircraft.getSelectedItemPosition());
            final int currentPosition = mSpinnerAircraft.getSelectedItemPosition();
            // A real item at position 0 consumes every touch event, and only the finishing
            // ACTION_UP opens the gate and starts the add-aircraft action.
            if (currentPosition == 0 && !"Loading...".equalsIgnoreCase(lastAircraft.getTailNumber())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCanOpenAircraftDialog = true;
                    mPresenter.onActionAddAircraft();
                }
                return true;
            }
            // A loading placeholder at position 1 blocks the dropdown and closes the gate until a
            // real list arrives.
            if (currentPosition == 1 && "Loading...".equalsIgnoreCase(lastAircraft.getTailNumber())) {
                mCanOpenAircraftDialog = false;
                return true;
            }
            return false;
        }
    };

    public final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case maps a clicked view id to one presenter action; the date and time cases
            // open a picker first and act only once the user confirms.
            switch (v.getId()) {
                case R.id.frg_quick_file_form_alternate_2_container: {
                    mPresenter.onShowAlternateDialog(false);
                    break;
                }
                case R.id.frg_quick_file_form_alternate_1_container: {
                    mPresenter.onShowAlternateDialog(true);
                    break;
                }
                case R.id.frg_quick_file_form_btn_date: {


                    // The picker is filled from the presenter's off-block date; the month arrives
                    // from DatePicker zero-based and is passed on unchanged.
                    final DatePickerDialogFragment pickerDateDialog = DatePickerDialogFragment
                            .newInstance(mPresenter.getEobtYears(), mPresenter.getEobtMonths(), mPresenter.getEobtDays(),
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                            // A new date is followed by hiding the autoroute, as
                                            // the date-now, time and plus-five actions also do.
                                            mPresenter.onActionSetDate(year, month, dayOfMonth);
                                            mPresenter.onActionHideAutoroute();
                                        }
                                    });
                    pickerDateDialog.show(getFragmentManager(), "datePicker");

                    break;
                }
                case R.id.frg_quick_file_form_btn_date_now: {
                    mPresenter.onActionClickDateTimeNow();
                    mPresenter.onActionHideAutoroute();
                    break;
                }
                case R.id.frg_quick_file_form_btn_time: {
                    final TimePickerDialogFragment timePickerDialog = TimePickerDialogFragment.newInstance(
                            mPresenter.getEobtHours(), mPresenter.getEobtMinutes(), new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    mPresenter.onActionSetTime(hourOfDay, minute);
                                    mPresenter.onActionHideAutoroute();
                                }
                            });

                    // Unlike the date picker, the time picker is shown through the activity's
                    // fragment manager.
                    timePickerDialog.show(getActivity().getSupportFragmentManager(), "timePicker");

                    break;
                }
                case R.id.frg_quick_file_form_btn_time_plus_five: {
                    mPresenter.onActionClickTimePlusFive();
                    mPresenter.onActionHideAutoroute();
                    break;
                }
                case R.id.frg_quick_file_form_btn_enroute_time: {
                    mPresenter.onActionClickEnrouteTime();
                    break;
                }
                case R.id.frg_quick_file_form_btn_endurance: {
                    mPresenter.onActionClickEndurance();
                    break;
                }
                case R.id.frg_quick_file_form_remarks_container: {
                    mPresenter.onActionEditRemarks();
                    break;
                }
                case R.id.frg_quick_file_form_addresses_container: {
                    mPresenter.onActionClickEditFilingAddresses();
                    break;
                }
                default: {
                }
            }
        }
    };

    public final TextWatcher mSpeedTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit is reported, including text set by setFlightSpeed, and each one also
            // hides the autoroute.
            mPresenter.onActionSpeedChanged(s.toString());
            mPresenter.onActionHideAutoroute();
        }
    };

    public final TextWatcher mLevelTextWatcher = new TextWatcher() {
        // Accepts one to three digits, the prefixes "V" and "VF" so "VFR" can be typed a letter at
        // a time, "VFR" itself, or A or F followed by up to three digits; "350" and "F350" pass,
        // while "VX" and "F35A" are rejected.
        public final Pattern pattern = Pattern.compile("^([0-9]{1,3})$|^(V)$|^(VF)$|^(VFR)$|^[AF]{1}[0-9]{0,3}$");
        public String textBeforeChange = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves the text before each edit so an invalid result can be put back.
            textBeforeChange = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // revert to the previous text when the input isn't a valid level
            if (!TextUtils.isEmpty(s) && !pattern.matcher(s.toString()).matches()) {
                // The revert re-enters this watcher with text that matched before, so it is not
                // reverted again; the nested call and this one both report the restored level.
                mEtFlightLevel.setText(textBeforeChange);
                // Moves the cursor to the end, because setText would otherwise place it at the
                // start.
                mEtFlightLevel.setSelection(mEtFlightLevel.getText().length());
            }
            mPresenter.onActionSetFlightLevel(mEtFlightLevel.getText().toString());
        }
    };

    /**
     * One instance is shared by the speed and POB fields.
     */
    public final InputFilter mDigitInputFilter = new DigitInputFilter();

    public final InputFilter mLetterOrDigitInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // If any inserted character is neither a letter, digit nor whitespace, returning ""
            // drops the whole insertion: pasting "AB-1" adds nothing. Returning null keeps the
            // source as it is.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) &&
                        !Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Created in onCreateView around the phone field and attached to it in initViews.
     */
    public TextWatcher mPhoneTextWatcher;
    /**
     * Created on the first call to setDateAndTime and kept for later calls.
     */
    public EobtValidator mEobtValidator;
}
