/*
 * Drives a flight-plan draft screen that has a chart section and a form section. User actions
 * commit the view into the shared PlanDraft singleton and validate a clone of it with
 * PlanDraftValidator. A valid draft is then saved, filed, autorouted, route-validated or opened
 * for advanced editing. Network work is queued as background jobs on App's job manager, and
 * results come back as EventBus events whose handlers mostly repost onto mUIHandler before
 * touching the view. The byte action held by QuickFileModel picks how the constructor loads a plan
 * and which screen follows a save. subscribeOnEvents has to run before result events can reach
 * this presenter, and unSubscribeFromEvents removes it again.
 */
package com.DradeNor.activity.quickfile.root;

import lorrevio.App;
import lorrevio.rx.RxScheduler;
import lorrevio.tasks.TaskManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import apinew.JobManagerRR;
import apinew.events.AutorouteStartedEvent;
import apinew.events.EditPlanFinishedEvent;
import apinew.events.FileFlightPlanFinishedEvent;
import apinew.events.SavedFlightPlanToDbEvent;
import apinew.jobs.EditPlanAdvancedEditJob;
import apinew.jobs.EditPlanJob;
import apinew.jobs.FileJob;
import apinew.jobs.GetAccountDetailsJob;
import apinew.jobs.SavePlanLocallyJob;
import apinew.jobs.plans.GetPlanByIdJob;
import apinew.model.Warning;
import apinew.rest.model.ApiFileFPLRequest;
import apinew.rest.model.ApiFileRequest;
import apinew.rest.model.ApiResponseFile;
import apinew.rest.model.ApiResponsePlanEdit;

import com.DradeNor.R;
import com.DradeNor.activity.quickfile.FlightRule;
import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.activity.quickfile.QuickFileModel;
import com.DradeNor.activity.quickfile.event.EditPlanFinishedAdvancedEditEvent;
import com.DradeNor.activity.quickfile.event.EventAdvancedEditStart;
import com.DradeNor.activity.quickfile.event.EventCommitAndAutoroute;
import com.DradeNor.activity.quickfile.event.EventHideKeyboard;
import com.DradeNor.activity.quickfile.event.EventRefreshTemplateUI;
import com.DradeNor.activity.quickfile.event.EventShowSnackBar;
import com.DradeNor.activity.quickfile.form.QuickFileFormPresenterImpl;
import com.DradeNor.activity.quickfile.root.route.editor.edit.EditPointPresenterImpl;
import com.DradeNor.activity.quickfile.root.route.validate.events.EventStartValidateRoute;
import com.DradeNor.activity.quickfile.root.route.validate.jobs.ValidateRouteJob;
import com.DradeNor.activity.quickfile.root.route.validate.jobs.model.ApiValidateResponse;
import com.DradeNor.activity.quickfile.validator.PlanDraftValidator;
import com.DradeNor.activity.quickfile.vre.VrePresenterImpl;
import com.DradeNor.activity.quickfile.vre.dialogs.WarningSavePlanDialog;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.database.model.plan.PlanDataUtils;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.features.template.TemplatesTabPresenter;
import com.DradeNor.features.template.TemplatesTabView;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.birbit.android.jobqueue.JobStatus;

import dialogs.FinalFileCheckDialogFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import screens.charts.SearchApWpAwCtJob;

import com.dradenor.routeparser.model.IRoutePoint;
import org.greenrobot.eventbus.Subscribe;
import unnamed.RoutePart;
import unnamed.UnknownPoint;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.StringUtil;
import utils.UserInfo;
import utils.Utils;

/**
 * Main presenter for Quick File section
 */
public class QuickFilePresenterImpl implements QuickFilePresenter {
    /**
     * Log tag shared by the LOGD calls below; it is taken from the interface's class, not from
     * this one.
     */
    public static final String TAG = QuickFilePresenter.class.getSimpleName();

    /**
     * Visibility state is ignored
     */
    public static final byte FRG_VISIBLE_STATE_IGNORE = 0;

    /**
     * No fragment is visible
     */
    public static final byte FRG_VISIBLE_STATE_NON = 1;

    /**
     * Chart fragment is visible
     */
    public static final byte FRG_VISIBLE_STATE_CHART = 2;

    /**
     * Form fragment is visible
     */
    public static final byte FRG_VISIBLE_STATE_FORM = 3;

    /**
     * Tab sections whose opened flag is stored on the enum constant itself. Enum constants exist
     * once per process, so the flag is shared by every presenter instance and outlives the screen,
     * which is why the constructor resets both flags.
     */
    public enum Sections {
        /**
         * FORM starts closed and CHART open; the constructor sets these same values again for each
         * new presenter.
         */
        FORM(false), CHART(true); // open Chart by default

        Sections(boolean open) {
            this.mOpened = open;
        }

        /**
         * Public and mutable; the tab, hide and show handlers change it through setOpened, and
         * isFormOpened and onActionResume read it.
         */
        public boolean mOpened;

        public boolean isOpened() {
            return mOpened;
        }

        public void setOpened(boolean opened) {
            this.mOpened = opened;
        }
    }

    public final QuickFileView mView;
    public final Context mContext;
    public final Preferences mFileFormPreferences;
    public final PlanDraftValidator mDraftValidator;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the presenter; event handlers post view work here so it runs on that thread instead
     * of on the EventBus posting thread.
     */
    public final Handler mUIHandler;
    public TaskManager mTaskManager;
    public RxScheduler mRxScheduler;

    /**
     * Tab last chosen by the user; together with the section flags it decides isFormOpened and
     * which tab button and fragments onActionResume restores.
     */
    public Sections mActiveTab = Sections.CHART;
    /**
     * Id of the most recent ValidateRouteJob, empty until validateRoute queues one;
     * checkIfValidateRouteJobIsRunning looks this id up on resume to reopen the progress dialog.
     */
    public String mValidateJobId = "";

    public QuickFilePresenterImpl(Context context, QuickFileView view, int savedPlanPK, boolean goVFR, @Nullable String templateId) {
        // Receives the last flight number and aircraft id after a successful server edit in
        // editFlightPlanResults.
        this.mFileFormPreferences = SharedPreferencesManager.getInstance(context).getPreference(SharedPreferenceConstants.FILE_FORM_PREFERENCE_ID);
        this.mDraftValidator = new PlanDraftValidator();
        this.mUIHandler = new Handler();

        this.mContext = context;
        this.mView = view;

        // restore active fragment
        Sections.FORM.setOpened(false);
        // Both flags are reset here because they live on the enum constants and would otherwise
        // keep what an earlier presenter left, so a new screen starts with the chart open and the
        // form closed.
        Sections.CHART.setOpened(true);

        // load the initial plan from DB by its primary key
        PlanData plan = Db.getFlightPlanSQL().getFlightPlan(savedPlanPK);
        // The flight rule only matters when no plan exists for savedPlanPK: then the draft is
        // cleared and set to V when goVFR is true, otherwise I. With a plan, the QuickFileModel
        // action decides how it is applied.
        initWithPredefinedPlanData(goVFR ? FlightRule.V : FlightRule.I,
                plan,
                templateId,
                QuickFileModel.getInstance().getQuickFileAction());

        // init views
        mView.initViews();
        // Views are built and filled after the model is initialised, so they show the loaded or
        // freshly cleared draft.
        mView.fillViews();
    }

    /**
     * Handles the main action of this screen: filing the plan
     */
    private void actionFile() {
        LogUtils.LOGD(TAG, "actionFile");
        // A false commit (no draft, or a route holding both quote marks) ends the action here
        // before any validation.
        if (!commitPlanDraft())
            return;

        // Validation and the later steps work on a clone while the singleton stays bound to the
        // form.
        PlanDraft plan = PlanDraft.getInstance().clone();
        // With FILE_PLAN a valid draft goes on to saveBeforeFileWithCheck, which first saves the
        // plan to the server; the filing request itself is sent later from the final file dialog
        // opened in editFlightPlanResults.
        validate(plan, PlanDraftValidator.ACTION_FOR_VALIDATE.FILE_PLAN);
    }

    /**
     * Handles saving the plan
     */
    private void actionSave() {
        LogUtils.LOGD(TAG, "actionSave");
        if (!commitPlanDraft())
            return;

        PlanDraft plan = PlanDraft.getInstance().clone();
        // With SAVE_PLAN a valid draft goes to validateAndSave, which ends in the final save
        // dialog.
        validate(plan, PlanDraftValidator.ACTION_FOR_VALIDATE.SAVE_PLAN);
    }

    /**
     * Stores a plan in the local database through a background job; the id is cleared first so the
     * row is not tied to a server plan id. The offline save paths call this only when the plan id
     * is already empty.
     */
    private void actionSavePlanLocally(PlanData plan) {
        plan.clearPlanId();
        // The job gets the current user's email, tying the stored row to that account.
        SavePlanLocallyJob job = new SavePlanLocallyJob(plan, UserInfo.getInstance().getEmail());
        App.getJobManager().addJobInBackground(job);
    }

    /**
     * Returns false when the commit fails or the label is empty or contains symbols, and true once
     * validation has been started. True does not confirm that the template passed validation or
     * was saved; onActionClickUse continues on true.
     */
    private boolean actionSaveTemplate() {
        LogUtils.LOGD(TAG, "action save template");

        if (!commitPlanDraft())
            return false;

        PlanDraft draftCopy = PlanDraft.getInstance().clone();

        // The draft's id is kept only when it is non-empty and the database marks it as a
        // template; otherwise it is blanked, so a template saved from a draft bound to an ordinary
        // plan goes out with an empty id rather than that plan's id. Testing isEmpty first skips
        // the database lookup for drafts with no id.
        boolean isTemplate = !draftCopy.getPlanId().isEmpty();
        isTemplate = isTemplate && Db.getFlightPlanSQL().isTemplate(draftCopy.getPlanId());
        if (!isTemplate)
            draftCopy.setPlanId("");


        // Template labels are required: an empty label stops here with an error dialog and returns
        // false without validating.
        if (TextUtils.isEmpty(draftCopy.getPlanLabel())) {
            showErrorDialog(R.string.msg_template_name_empty);
            return false;
        }

        if (StringUtil.containSymbols(draftCopy.getPlanLabel())) {
            showErrorDialog(R.string.msg_template_name_with_symbols);
            return false;
        }

        // With SAVE_TEMPLATE a valid copy is passed to saveTemplate.
        validate(draftCopy, PlanDraftValidator.ACTION_FOR_VALIDATE.SAVE_TEMPLATE);

        return true;
    }

    /**
     * Starts route validation for a valid draft. When the route has an unknown object, the user
     * chooses first: save validates the route as it is, edit posts an edit-point dialog event and
     * validates nothing, and remove strips unknown objects from the draft, pushes its new route
     * string into QuickFileModel and then validates.
     */
    private void actionValidate(final PlanDraft planDraft) {
        final RoutePart UnknownPoint = planDraft.getUnknownObject();
        if (UnknownPoint != null) {
            // The unknown object is rebuilt as an UnknownPoint placed at the location of the route
            // point before it, keeping its route-part index for the edit-point event.
            IRoutePoint prevRp = VrePresenterImpl.Companion.getPreviousPoint(UnknownPoint.getRoutePartIndex(), planDraft.getRouteParts());
            final UnknownPoint UnknownObject = new UnknownPoint(
                    UnknownPoint.toRouteString(), prevRp.getLocation());
            UnknownObject.setRoutePartIndex(UnknownPoint.getRoutePartIndex());

            mView.showWarningMenuDialog(WarningSavePlanDialog.Action.VALIDATE, new WarningSavePlanDialog.OnItemClickListener() {

                @Override
                public void onClickSave() {
                    validateRoute(planDraft);
                }

                @Override
                public void onClickEdit() {
                    // Edit only posts the edit-point dialog event; validation is not started here,
                    // so it has to be triggered again after editing.
                    EventBus.getDefault().post(new EditPointPresenterImpl.EventEditPointDialog(UnknownObject, null, UnknownObject.getRoutePartIndex()));
                }

                @Override
                public void onClickRemove() {
                    planDraft.removeUnknownObjects();
                    // QuickFileModel receives the cleaned route string before validation runs on
                    // the draft.
                    QuickFileModel.getInstance().applyRouteStr(planDraft.getRouteStr());
                    validateRoute(planDraft);
                }
            });
        } else {
            validateRoute(planDraft);
        }
    }

    /**
     * Reopens the validation progress dialog when the job manager still knows the last
     * validate-route job: any status other than UNKNOWN counts. The dialog is posted through
     * mUIHandler so it is shown on the presenter's thread whichever thread reports the status.
     */
    private void checkIfValidateRouteJobIsRunning() {
        JobManagerRR.JobStatusListener statusListener = new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(JobStatus status) {
                if (status != JobStatus.UNKNOWN) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showValidateRouteInProgressDialog();
                        }
                    });
                }
            }
        };
        App.getJobManager().getJobStatus(mValidateJobId, statusListener);
    }

    /**
     * Pulls the view's input into the PlanDraft singleton and applies the route rules below before
     * any save, file or template action; a false return stops the caller.
     */
    private boolean commitPlanDraft() {
        LogUtils.LOGD(TAG, "commitPlanDraft");

        mView.commitPlanDraft();

        PlanDraft Draft = PlanDraft.getInstance();
        if (Draft == null) {
            LogUtils.LOGD(TAG, "Something went wrong, draft is null");
            return false;
        }

        // An empty route becomes "DCT": a draft with no route string is validated and sent with
        // DCT as its route.
        if (TextUtils.isEmpty(Draft.getRouteStr())) {
            Draft.setRouteStr("DCT");
        } else {
            // a route containing both single and double quote marks is rejected
            if (Draft.getRouteStr().contains("'") && Draft.getRouteStr().contains("\"")) {
                // A route containing both ' and " is refused: the warning is shown and the form
                // tab is activated so the route can be edited. A route with only one kind of quote
                // mark passes.
                mView.showSnackBar(mContext.getString(R.string.msg_quote_mark_warning));
                onActionClickTabForm();
                return false;
            }
        }

        return true;
    }

    /**
     * Handles the response after editing the FPL.
     * If edit was success the updated plan is saved into DB
     *
     * @param event the response
     */
    private void editFlightPlanResults(EditPlanFinishedEvent event) {
        // Runs on the UI thread from onEvent(EditPlanFinishedEvent) after that handler has ruled
        // out a null response and the unreachable-endpoint message. toFile and isTemplate, both
        // read from the event, choose between the file, template and plain-save outcomes below.
        final ApiResponsePlanEdit result = event.getApiResponsePlanEdit();
        final boolean toFile = event.isToFile();

        if (result == null) {
            mView.showSnackBar(mContext.getString(R.string.error_server));
            return;
        }

        // Check if internet is disabled
        if ((event.getApiResponsePlanEdit().getStatus().getMessage())
                .equals("ping end point is not reachable")) {
            mView.showNoInternetConnection();
            return;
        }

        // Runs for both success and failure statuses before the branches below.
        Utils.checkAndShowHttpError(result.getStatus());

        if (result.getStatus().isSuccess()) {

            // A success without edit data or plan data is reported as a server error, and nothing
            // is stored.
            if (result.getPlanEditData() == null) {
                mView.showSnackBar(mContext.getString(R.string.error_server));
                return;
            }

            PlanData planData = result.getPlanEditData().getPlanData();
            if (planData == null) {
                mView.showSnackBar(mContext.getString(R.string.error_server));
                return;
            }

            // force status to be template for templates
            if (event.isTemplate()) {
                // Template saves are stored with status "template" whatever status the server
                // returned.
                planData.setStatus("template");
            }

            // update local storage
            Db.getFlightPlanSQL().insertOrUpdateFlightPlan(planData,
                    UserInfo.getInstance().getEmail());
            // After the plan is stored under the user's email, the draft is bound to the id the
            // server returned.
            PlanDraft.getInstance().setPlanId(result.getPlanEditData().getId());

            // save new flight number
            mFileFormPreferences.putString(
                    "lastFlightNumberID", PlanDraft.getInstance().getFlightNumber());

            // save new aircraft
            mFileFormPreferences.putString("lastAircraftID",
                    PlanDraft.getInstance().getAircraft().getAircraftId());

            // Templates skip the file and warning handling below: the draft is unbound from the
            // id, the template navigation runs, and the snackbar names the stored plan's label.
            if (event.isTemplate()) {
                // clear the plan id so that the draft is not bound to the saved template
                PlanDraft.getInstance().setPlanId("");
                handleEventTemplateSaved(planData);
                mView.showSnackBar(mContext.getString(R.string.msg_template_is_saved, planData.getPlanLabel()));
            } else {

                // Without warnings, a file flow opens the final file dialog for the server id and
                // hides the progress, while a plain save shows "Saved" plus the server message and
                // moves on through handleEventPlanSaved. With warnings, a non-cancelable dialog
                // lists them and its OK button continues as a plain save, for file flows as well.
                if (result.getStatus().getWarnings() == null) {
                    if (toFile) {
                        PlanDraft planCopy = PlanDraft.getInstance();
                        showFinalFileDialog(planCopy, result.getPlanEditData().getId());
                        mView.hideProgressDialog();
                    } else {
                        mView.showSnackBar("Saved\n" + result.getStatus().getMessage());
                        PlanDraft.getInstance().setPlanId(result.getPlanEditData().getId());
                        handleEventPlanSaved(planData);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setNegativeButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mView.hideProgressDialog();
                                    dialog.dismiss();
                                    PlanDraft.getInstance().setPlanId(result.getPlanEditData().getId());
                                    handleEventPlanSaved(planData);
                                }
                            });
                    builder.setTitle(R.string.lbl_warning);

                    // The message starts with the server status message, followed by each
                    // warning's subject (skipped when empty) and message, one per line; e.g.
                    // message "M" with warnings (S1, W1) and ("", W2) gives "M\nS1\nW1\nW2\n".
                    String alertMsg = result.getStatus().getMessage() + "\n";
                    for (Warning Warning : result.getStatus().getWarnings()) {
                        String subject = Warning.getSubject();
                        if (!TextUtils.isEmpty(subject)) {
                            alertMsg += subject + "\n";
                        }
                        alertMsg += Warning.getMessage();
                        alertMsg += "\n";
                    }
                    builder.setMessage(alertMsg);
                    builder.setCancelable(false);
                    builder.show();
                }

            }

        } else if (!result.getStatus().isSuccess() && result.getStatus().getMessage() != null) {

            // On failure with a message, the draft is unbound from its id and the message is shown
            // in a non-cancelable dialog whose button hides the progress. A failure with a null
            // message shows nothing here.
            PlanDraft.getInstance().setPlanId("");

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setNegativeButton(R.string.lbl_back_to_edit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mView.hideProgressDialog();
                            dialog.dismiss();
                        }
                    });
            builder.setTitle(R.string.lbl_errors);
            builder.setMessage(result.getStatus().getMessage());
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Handles the response after attempting to file a plan
     */
    private void filePlanResults(FileFlightPlanFinishedEvent event) {

        // A missing event or response shows a server error. On success the server message is
        // shown, and handleEventPlanFiled clears the draft and opens charts. On failure the dialog
        // title is the status message and the body joins the file data's messages with newlines,
        // staying empty when there are none; a Support button opens the support screen.
        if (event != null && event.getApiResponseFile() != null) {
            ApiResponseFile response = event.getApiResponseFile();

            if (response.getStatus().isSuccess()) {
                mView.showSnackBar(response.getStatus().getMessage());
                handleEventPlanFiled(event.getPlanId());
            } else {

                String messages = "";
                boolean hasMessages = response.getFileData() != null
                        && response.getFileData().getMessages() != null
                        && response.getFileData().getMessages().size() > 0;

                if (hasMessages) {
                    messages = TextUtils.join("\n", response.getFileData().getMessages());
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(response.getStatus().getMessage());
                builder.setMessage(messages);
                builder.setNegativeButton(android.R.string.ok, null);
                builder.setPositiveButton(R.string.lbl_support,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mView.showSupportScreen();
                            }
                        });
                builder.show();
            }
        } else {
            mView.showSnackBar(mContext.getString(R.string.error_server));
        }
    }

    /**
     * Shared end of a successful filing, also used when a fetched plan comes back with status
     * "active": clears the draft and the model's autorouter results, shows the filed dialog and
     * opens charts for the given plan id.
     */
    private void handleEventPlanFiled(String planId) {
        LogUtils.LOGD(TAG, "handleEventPlanFiled: " + planId);

        clearPlanDraft();
        mView.showPlanFiledDialog();
        mView.actionOpenCharts(planId);
    }

    /**
     * Chooses the next screen after a server save from the QuickFileModel action. Actions 5 and 6
     * open the flights list, and 4 is changed to 3 while the screen stays. Other actions clear the
     * draft and open charts only when the draft passes the file checks; otherwise the validator's
     * message is shown and the draft is kept.
     */
    private void handleEventPlanSaved(PlanData plan) {
        byte planAction = QuickFileModel.getInstance().getQuickFileAction();

        // PlanDraft saved, what to do next?
        switch (planAction) {

            case 5:
            case 6:
                mView.actionOpenFlights();
                break;

            case 4:
                QuickFileModel.getInstance().setQuickFileAction((byte) 3);
                break;

            default:
                // default action - create new plan
                if (validateRequiredFieldsForFile(PlanDraft.getInstance().clone())) {
                    // The draft is cleared only after a passing file check; codes 8 and 11 from
                    // that check also raise the not-enough-data dialog.
                    clearPlanDraft();
                    mView.actionOpenCharts(plan.getPlanId());
                }

                break;
        }
    }

    /**
     * After an offline save that matches the draft, the draft is cleared first. Actions 5 and 6
     * then open the flights list, and other actions open charts by the local primary key instead
     * of a plan id.
     */
    private void handleEventPlanSavedLocally(int planPk) {
        clearPlanDraft();
        byte planAction = QuickFileModel.getInstance().getQuickFileAction();

        // PlanDraft saved, what to do next?
        switch (planAction) {

            case 5:
            case 6:
                mView.actionOpenFlights();
                break;

            default:
                //default action - create new plan
                mView.actionOpenCharts(planPk);
                break;
        }
    }

    /**
     * Decides what to do next after a template is saved
     */
    private void handleEventTemplateSaved(PlanData plan) {
        // Like handleEventPlanSaved but without a default branch: for actions other than 4, 5 and
        // 6 the screen stays and the draft keeps its content, apart from the id its caller
        // cleared.
        byte planAction = QuickFileModel.getInstance().getQuickFileAction();

        // PlanDraft saved, what to do next?
        switch (planAction) {

            case 5:
            case 6:
                mView.actionOpenFlights();
                break;

            case 4:
                QuickFileModel.getInstance().setQuickFileAction((byte) 3);
                break;
        }
    }


    /**
     * Returns the endurance, raised to the EET plus 45 minutes when it is shorter than the EET.
     * Both strings are parsed with QuickFileFormPresenterImpl.SDF_TIME, and an unparsable value
     * stays at the epoch. An unparsable endurance therefore counts as shorter than any later EET,
     * and an unparsable EET compares as the epoch.
     */
    private String hotfixEnduranceChange(String endurance, String drafteet) {
        Date enduranceTime = new Date(0);
        try {
            enduranceTime = QuickFileFormPresenterImpl.SDF_TIME.parse(endurance);
        } catch (ParseException e) {
        }

        Date eet = new Date(0);
        try {
            eet = QuickFileFormPresenterImpl.SDF_TIME.parse(drafteet);
        } catch (ParseException e) {
        }

        // Example, assuming SDF_TIME reads times in GMT: endurance "01:00" with EET "01:30" gives
        // "02:15", and EET "23:30" gives "00:15" since only hour and minute are kept. Equal times
        // are left alone because before is strict.
        if (enduranceTime.before(eet)) {
            // The calendar is fixed to GMT, and the result is formatted as two-digit hour and
            // minute with Locale.US digits.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTime(eet);
            cal.add(Calendar.MINUTE, 45);

            endurance = String.format(Locale.US, "%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format(Locale.US, "%02d", cal.get(Calendar.MINUTE));
        }

        return endurance;
    }

    /**
     * This method defines algorithm of initializing/resetting QuickFile manager depending on entry parameters
     *
     * @param rules     – what flight rule will be used by default on fresh QuickFile start
     * @param plan      – the initial plan entity, or null to start a fresh draft
     * @param labelName – in “copy” mode it contains a template name
     * @param action    – quick file mode
     */
    private void initWithPredefinedPlanData(FlightRule rules, PlanData plan,
                                            @Nullable String labelName, byte action) {
        // With a plan, the action picks one QuickFileModel call below; actions not listed, such as
        // 4, leave the model untouched. labelName is only used by action 6. A null plan clears the
        // draft and sets its rules instead.
        if (plan != null) {
            switch (action) {
                case 1:
                    QuickFileModel.getInstance().initPlanDraft(plan);
                    break;

                case 3:
                    QuickFileModel.getInstance().useTemplate(plan);
                    break;

                case 2:
                    QuickFileModel.getInstance().reusePlanDraft(plan);
                    break;

                case 6:
                    QuickFileModel.getInstance().copyTemplate(plan, labelName);
                    break;

                case 5:
                    QuickFileModel.getInstance().editTemplate(plan);
                    break;
            }
        } else {
            // clear static FPL
            QuickFileModel.getInstance().clearPlanDraft();
            QuickFileModel.getInstance().setPlanDraftRules(rules, false, false, false);
        }
    }

    /**
     * Opens the form only when it is closed; onActionClickTabForm toggles, so calling it while the
     * form is open would close it. validateDraft uses this to bring the form forward on errors.
     */
    private void onActionFocusOnTabForm() {
        if (Sections.FORM.isOpened()) {
            return;
        }

        onActionClickTabForm();
    }

    /**
     * Sends the draft to the server before filing, after fixing the endurance. Connectivity is
     * checked again because the unknown-point dialog may stand open before this runs; when offline
     * at this point, nothing is queued.
     */
    private void saveBeforeFile(final PlanDraft draftCopy) {

        // make sure the endurance is not shorter than the EET
        draftCopy.setEndurance(hotfixEnduranceChange(draftCopy.getEndurance(), draftCopy.getEET()));

        if (ConnectionDetector.isConnectedToInternet()) {
            mView.showProgressDialog(true);

            EditPlanJob job = new EditPlanJob(draftCopy.buildPlanData(), true);
            App.getJobManager().addJobInBackground(job);
        }
    }

    /**
     * Entry to the file flow after validation: it refuses at once when offline, and otherwise
     * offers the same save, edit or remove choice for an unknown route object as the other flows
     * before calling saveBeforeFile.
     */
    private void saveBeforeFileWithCheck(final PlanDraft draftCopy) {
        if (!ConnectionDetector.isConnectedToInternet()) {
            mView.showNoInternetConnection();
            return;
        }

        final RoutePart UnknownPoint = draftCopy.getUnknownObject();

        if (UnknownPoint != null) {
            IRoutePoint prevRp = VrePresenterImpl.Companion.getPreviousPoint(UnknownPoint.getRoutePartIndex(), draftCopy.getRouteParts());
            final UnknownPoint UnknownObject = new UnknownPoint(
                    UnknownPoint.toRouteString(), prevRp.getLocation());
            UnknownObject.setRoutePartIndex(UnknownPoint.getRoutePartIndex());

            mView.showWarningMenuDialog(WarningSavePlanDialog.Action.FILE, new WarningSavePlanDialog.OnItemClickListener() {

                @Override
                public void onClickSave() {
                    saveBeforeFile(draftCopy);
                }

                @Override
                public void onClickEdit() {
                    EventBus.getDefault().post(new EditPointPresenterImpl.EventEditPointDialog(UnknownObject, null, UnknownObject.getRoutePartIndex()));
                }

                @Override
                public void onClickRemove() {
                    draftCopy.removeUnknownObjects();
                    QuickFileModel.getInstance().applyRouteStr(draftCopy.getRouteStr());
                    saveBeforeFile(draftCopy);
                }
            });
        } else {
            saveBeforeFile(draftCopy);
        }
    }

    /**
     * Template counterpart of validateAndSave: an unknown route object is offered under the SAVE
     * action, and a confirmed draft goes to saveValidTemplate without a final confirmation dialog.
     */
    private void saveTemplate(final PlanDraft draftCopy) {
        RoutePart UnknownPoint = draftCopy.getUnknownObject();

        if (UnknownPoint != null) {
            IRoutePoint prevRp = VrePresenterImpl.Companion.getPreviousPoint(UnknownPoint.getRoutePartIndex(), draftCopy.getRouteParts());
            final UnknownPoint UnknownObject = new UnknownPoint(
                    UnknownPoint.toRouteString(), prevRp.getLocation());
            UnknownObject.setRoutePartIndex(UnknownPoint.getRoutePartIndex());

            mView.showWarningMenuDialog(WarningSavePlanDialog.Action.SAVE, new WarningSavePlanDialog.OnItemClickListener() {

                @Override
                public void onClickSave() {
                    saveValidTemplate(draftCopy);
                }

                @Override
                public void onClickEdit() {
                    EventBus.getDefault().post(new EditPointPresenterImpl.EventEditPointDialog(UnknownObject, null, UnknownObject.getRoutePartIndex()));
                }

                @Override
                public void onClickRemove() {
                    draftCopy.removeUnknownObjects();
                    QuickFileModel.getInstance().applyRouteStr(draftCopy.getRouteStr());
                    saveValidTemplate(draftCopy);
                }
            });
        } else {
            saveValidTemplate(draftCopy);
        }
    }

    /**
     * Builds and sends the template. Online, the edit job is queued behind the progress dialog.
     * Offline, a template without an id is stored through actionSavePlanLocally, and one with an
     * id is announced with SavedFlightPlanToDbEvent, which onEvent uses to show the offline
     * template dialog. onActionSaveValidTemplate also reaches this method, with no validation
     * before it.
     */
    private void saveValidTemplate(final PlanDraft draftCopy) {
        PlanData data;

        // make sure the endurance is not shorter than the EET
        draftCopy.setEndurance(hotfixEnduranceChange(draftCopy.getEndurance(), draftCopy.getEET()));
        data = draftCopy.buildPlanData();

        boolean isTemplate = Db.getFlightPlanSQL().isTemplate(data.getPlanId());

        // A plan id that is not a template in the database is cleared, so the data goes out with
        // an empty id instead of replacing that plan.
        if (!isTemplate) {
            data.clearPlanId();
        }

        // Status and template flag are set here, after building, so the later offline dialog
        // treats the saved data as a template.
        data.setStatus("template");
        data.setIsTemplate(true);

        if (ConnectionDetector.isConnectedToInternet()) {
            mView.showProgressDialog(false);

            EditPlanJob job = new EditPlanJob(data, false);
            App.getJobManager().addJobInBackground(job);
        } else {
            if (TextUtils.isEmpty(data.getPlanId())) {
                actionSavePlanLocally(data);
            } else {
                EventBus.getDefault().post(new SavedFlightPlanToDbEvent(data));
            }
        }
    }

    /**
     * Non-cancelable error dialog; its back-to-edit button also hides the progress dialog in case
     * one is showing.
     */
    private void showErrorDialog(@StringRes int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setNegativeButton(R.string.lbl_back_to_edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mView.hideProgressDialog();
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.lbl_errors);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Final confirmation before filing; id is the server id returned by the preceding save. On
     * confirm while online, the filing type is chosen, the request is built from the id alone, and
     * a FileJob is queued. Offline, the plan built from draftCopy is announced with
     * SavedFlightPlanToDbEvent and follows the offline save path instead of filing.
     * templatesEnabled is handed to the dialog.
     */
    private void showFinalFileDialog(final PlanDraft draftCopy, final String id) {
        mView.showFileSaveDialog(false, true, draftCopy, new FinalFileCheckDialogFragment.Listener() {
            @Override
            public void onActionSaveFile(FinalFileCheckDialogFragment.CIS cis) {
                PlanData plan = draftCopy.buildPlanData();

                if (ConnectionDetector.isConnectedToInternet()) {

                    ApiFileRequest.FILING_TYPE type;

                    // Test mode is read from the app preferences under the keyTestMode string with
                    // a false default, so filing is normal unless that switch is set.
                    boolean isTestFiling = SharedPreferencesManager.getInstance(mContext).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).getBoolean(mContext.getString(R.string.keyTestMode), false);
                    if (isTestFiling) {
                        type = ApiFileRequest.FILING_TYPE.test;
                    } else {
                        type = ApiFileRequest.FILING_TYPE.normal;
                    }

                    ApiFileFPLRequest req = new ApiFileFPLRequest.FPLRequestBuilder(id)
                            .filingType(type)
                            .build();

                    // The check runs on the singleton, not on draftCopy; when it fails nothing is
                    // queued and its messages are shown, with codes 8 and 11 also opening the
                    // not-enough-data dialog.
                    if (validateRequiredFieldsForFile(PlanDraft.getInstance())) {
                        mView.showProgressDialog(true);
                        FileJob job = new FileJob(req);
                        App.getJobManager().addJobInBackground(job);
                    }

                } else {
                    EventBus.getDefault().post(new SavedFlightPlanToDbEvent(plan));
                }
            }

            @Override
            public void onActionSaveTemplate() {
                mView.actionSaveAsTemplate();
            }
        }, templatesEnabled);
    }

    /**
     * Final confirmation before a plain save. Online, an edit job is queued behind the progress
     * dialog. Offline, a plan without an id is stored through actionSavePlanLocally, and one with
     * an id is announced by SavedFlightPlanToDbEvent.
     */
    private void showFinalSaveDialog(final PlanDraft draftCopy) {

        mView.showFileSaveDialog(false, false, draftCopy, new FinalFileCheckDialogFragment.Listener() {

            @Override
            public void onActionSaveFile(FinalFileCheckDialogFragment.CIS cis) {

                PlanData planData = draftCopy.buildPlanData();

                if (ConnectionDetector.isConnectedToInternet()) {
                    mView.showProgressDialog(true);

                    EditPlanJob job = new EditPlanJob(planData, false);
                    App.getJobManager().addJobInBackground(job);
                } else {
                    // save plan directly
                    if (TextUtils.isEmpty(planData.getPlanId())) {
                        actionSavePlanLocally(planData);
                    } else {
                        EventBus.getDefault().post(new SavedFlightPlanToDbEvent(planData));
                    }
                }
            }

            @Override
            public void onActionSaveTemplate() {
                mView.actionSaveAsTemplate();
            }
        }, templatesEnabled);

    }

    private void showValidateRouteInProgressDialog() {
        mView.showValidateRouteInProgressDialog(mContext.getString(R.string.lbl_validation));
    }

    /**
     * Central dispatch after validation. The keyboard is hidden through an event that
     * onEvent(EventHideKeyboard) posts to the handler thread. validateDraft shows the error for a
     * failing draft, and only code 0 reaches the switch, which sends the copy to the flow for its
     * action.
     */
    private void validate(@NonNull PlanDraft draftCopy, PlanDraftValidator.ACTION_FOR_VALIDATE validateAction) {
        EventBus.getDefault().post(new EventHideKeyboard());
        int validData = validateDraft(draftCopy, validateAction);
        // Any non-zero code stops here after validateDraft's feedback; action values without a
        // case below also do nothing.
        if (validData == 0) {
            LogUtils.LOGD(TAG, "PlanDraft is valid");
            switch (validateAction) {
                case SAVE_PLAN:
                    validateAndSave(draftCopy);
                    break;

                case FILE_PLAN:
                    saveBeforeFileWithCheck(draftCopy);
                    break;

                case AUTOROUTE:
                    validateAndAutoroute(draftCopy);
                    break;

                case ADVANCED_EDIT:
                    validateAndAdvancedEdit(draftCopy, false);
                    break;

                case VALIDATE_ROUTE:
                    actionValidate(draftCopy);
                    break;
                case SAVE_TEMPLATE:
                    saveTemplate(draftCopy);
                    break;

                case TEMPLATE_ADVANCED_EDIT:
                    validateAndAdvancedEdit(draftCopy, true);
                    break;

            }
        }
    }

    /**
     * Offline, the user is told at once. A template is sent straight away behind the progress
     * dialog. A plan goes through the save dialog first, with the template option turned off, and
     * falls back to the local save paths when offline by the time it is confirmed.
     */
    private void validateAndAdvancedEdit(final PlanDraft draftCopy, boolean isTemplate) {
        if (!ConnectionDetector.isConnectedToInternet()) {
            LogUtils.LOGD(TAG, "validateAndAdvancedEdit no internet connection");
            mView.showNoInternetConnection();
            return;
        }


        //we should save plan before starting editing
        if (isTemplate) {
            PlanData planData = draftCopy.buildPlanData();
            mView.showProgressDialogWithCustomText(App.getAppContext().getString(R.string.dialog_airport_search_msg_please_wait));
            EditPlanAdvancedEditJob job = new EditPlanAdvancedEditJob(planData, true);
            App.getJobManager().addJobInBackground(job);
        } else {
            mView.showFileSaveDialog(false, false, draftCopy, new FinalFileCheckDialogFragment.Listener() {

                @Override
                public void onActionSaveFile(FinalFileCheckDialogFragment.CIS cis) {

                    PlanData planData = draftCopy.buildPlanData();

                    if (ConnectionDetector.isConnectedToInternet()) {
                        mView.showProgressDialogWithCustomText(App.getAppContext().getString(R.string.dialog_airport_search_msg_please_wait));

                        EditPlanAdvancedEditJob job = new EditPlanAdvancedEditJob(planData, false);
                        App.getJobManager().addJobInBackground(job);
                    } else {
                        // save plan directly
                        if (TextUtils.isEmpty(planData.getPlanId())) {
                            actionSavePlanLocally(planData);
                        } else {
                            EventBus.getDefault().post(new SavedFlightPlanToDbEvent(planData));
                        }
                    }
                }

                @Override
                public void onActionSaveTemplate() {
                    mView.actionSaveAsTemplate();
                }
            }, false);
        }
    }

    /**
     * Autoroute needs a connection. The clone's flight level is replaced by what
     * FlightLevelAdjuster returns for it and the aircraft's preferred level, and
     * AutorouteStartedEvent then carries the clone to its subscribers; nothing here waits for a
     * result.
     */
    private void validateAndAutoroute(PlanDraft draftCopy) {
        if (!ConnectionDetector.isConnectedToInternet()) {
            LogUtils.LOGD(TAG, "validateAndAutoroute no internet connection");
            mView.showNoInternetConnection();
            return;
        }

        draftCopy.setFlightLevel(FlightLevelAdjuster.Companion.getFlightLevel(draftCopy.getFlightLevel(),
                draftCopy.getAircraft().getFlightLevel().getPreferred()));

        EventBus.getDefault().post(new AutorouteStartedEvent(draftCopy));
    }

    /**
     * Save flow after validation: the endurance is fixed, then an unknown route object is offered
     * as save, edit or remove. Save and remove lead to showFinalSaveDialog, while edit posts the
     * edit-point event and stops.
     */
    private void validateAndSave(final PlanDraft draftCopy) {
        // make sure the endurance is not shorter than the EET
        draftCopy.setEndurance(hotfixEnduranceChange(draftCopy.getEndurance(), draftCopy.getEET()));

        final RoutePart UnknownPoint = draftCopy.getUnknownObject();

        if (UnknownPoint != null) {
            IRoutePoint prevRp = VrePresenterImpl.Companion.getPreviousPoint(UnknownPoint.getRoutePartIndex(), draftCopy.getRouteParts());
            final UnknownPoint UnknownObject = new UnknownPoint(
                    UnknownPoint.toRouteString(), prevRp.getLocation());
            UnknownObject.setRoutePartIndex(UnknownPoint.getRoutePartIndex());

            mView.showWarningMenuDialog(WarningSavePlanDialog.Action.SAVE, new WarningSavePlanDialog.OnItemClickListener() {

                @Override
                public void onClickSave() {
                    showFinalSaveDialog(draftCopy);
                }

                @Override
                public void onClickEdit() {
                    EventBus.getDefault().post(new EditPointPresenterImpl.EventEditPointDialog(UnknownObject, null, UnknownObject.getRoutePartIndex()));
                }

                @Override
                public void onClickRemove() {
                    draftCopy.removeUnknownObjects();
                    QuickFileModel.getInstance().applyRouteStr(draftCopy.getRouteStr());
                    showFinalSaveDialog(draftCopy);
                }
            });
        } else {
            showFinalSaveDialog(draftCopy);
        }
    }

    /**
     * Turns the validator's code into user feedback. Codes 1 to 18 each bring the form forward
     * when closed and show a message, 3 and 4 also mark the off-block time, and 0 or unlisted
     * codes show nothing. The code is returned unchanged for callers to test against 0.
     */
    private int validateDraft(@NonNull PlanDraft planDraft, PlanDraftValidator.ACTION_FOR_VALIDATE validateAction) {
        int validData = mDraftValidator.isValid(planDraft, validateAction);

        switch (validData) {
            case 1:
                LogUtils.LOGD(TAG, "invalid adep");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_dep_empty));
                break;

            case 2:
                LogUtils.LOGD(TAG, "invalid ades");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_dest_name_empty));
                break;

            case 3:
                LogUtils.LOGD(TAG, "invalid EOBT_SAVE");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_off_block_past));
                mView.showOffBlockTimeInPast();
                break;

            case 4:
                LogUtils.LOGD(TAG, "invalid EOBT_FILE");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_off_block_12h));
                mView.showOffBlockTimeInPast();
                break;

            case 5:
                LogUtils.LOGD(TAG, "invalid AIRCRAFT");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_aircraft_not_selected));
                break;

            case 6:
                LogUtils.LOGD(TAG, "invalid SPEED");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_speed_no_entered));
                break;

            case 7:
                LogUtils.LOGD(TAG, "invalid LVL");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_fl_not_entered));
                break;

            case 8:
                LogUtils.LOGD(TAG, "invalid COMMANDER");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_commander_not_entered));
                break;

            case 9:
                LogUtils.LOGD(TAG, "invalid POB");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_pob_0));
                break;

            case 10:
                LogUtils.LOGD(TAG, "invalid endurance");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_endurance_empty));
                break;

            case 11:
                LogUtils.LOGD(TAG, "invalid phone");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_phone_empty));
                break;

            case 12:
                LogUtils.LOGD(TAG, "invalid EET");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_eet_empty));
                break;
            case 13:
                LogUtils.LOGD(TAG, "invalid ALTERNATES");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_alt1_not_valid));
                break;

            case 14:
                LogUtils.LOGD(TAG, "invalid ALT2");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_alt2_not_valid));
                break;

            case 15:
                LogUtils.LOGD(TAG, "invalid ALT1 == ALT2");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_alt_are_equal));
                break;

            case 16:
                LogUtils.LOGD(TAG, "invalid ALT1 == ADES");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_alt1_equals_to_ades));
                break;

            case 17:
                LogUtils.LOGD(TAG, "invalid ALT2 == ADES");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_alt2_equals_to_ades));
                break;

            case 18:
                LogUtils.LOGD(TAG, "invalid ALT1 == ADES && ALT2 == ADES");
                onActionFocusOnTabForm();
                mView.showSnackBar(mContext.getString(R.string.msg_alt1_alt2_equal_to_ades));
                break;
        }

        return validData;
    }

    /**
     * File readiness check, used after saves and before filing: it runs FILE_PLAN validation with
     * its messages and returns true only for code 0.
     */
    private boolean validateRequiredFieldsForFile(@NonNull final PlanDraft draftCopy) {
        int validData = validateDraft(draftCopy, PlanDraftValidator.ACTION_FOR_VALIDATE.FILE_PLAN);

        // Buttons of the not-enough-data dialog: negative opens charts for the draft's plan id,
        // positive opens settings.
        OnActionClickListener listener = new OnActionClickListener() {
            @Override
            public void onNegativeButtonClick() {
                mView.actionOpenCharts(draftCopy.getPlanId());
            }

            @Override
            public void onPositiveButtonClick() {
                mView.actionOpenSettings(false);
            }
        };

        // Only codes 8 and 11 (commander and phone, going by validateDraft's log lines) get the
        // extra dialog; other failures just keep validateDraft's snackbar.
        switch (validData) {
            case 8:
                mView.showNotEnoughDataToFile(listener);
                break;

            case 11:
                mView.showNotEnoughDataToFile(listener);
                break;
        }
        return validData == 0;
    }

    /**
     * Queues a route validation job for the draft, refusing with a no-connection message when
     * offline.
     */
    private void validateRoute(PlanDraft planDraft) {
        if (!ConnectionDetector.isConnectedToInternet()) {
            LogUtils.LOGD(TAG, "validateRoute no internet connection");
            mView.showNoInternetConnection();
            return;
        }

        ValidateRouteJob job = new ValidateRouteJob(planDraft.buildPlanData());
        // The id is stored before queuing so a later onActionResume can query the job's status.
        mValidateJobId = job.getId();
        App.getJobManager().addJobInBackground(job);
    }

    /*===========================================================
    MVP – PRESENTER IMPLEMENTATION
    ============================================================*/

    @Override
    public void actionGetFlightPlan(String planId) {
        // Fetches a plan from the server by id with the user's credentials behind the updating
        // message; onEvent(GetPlanByIdJob.GetPlanByIdEvent) handles the result, and onActionResume
        // looks this job up by GetPlanByIdJob.TAG.
        mView.showProgressDialogWithCustomText(mContext.getString(R.string.frg_qf_updating_flight));
        GetPlanByIdJob job = new GetPlanByIdJob(UserInfo.getInstance().getEmail(),
                UserInfo.getInstance().getPasswd(), planId);
        App.getJobManager().addJobInBackground(job);
    }

    /**
     * Empties the singleton draft and the model's autorouter results and route string; used after
     * filing, after saves that leave the screen and on close.
     */
    @Override
    public void clearPlanDraft() {
        PlanDraft.getInstance().clear();
        QuickFileModel.getInstance().clearAutorouterResultsAndRouteString();
    }

    public void close() {
        clearPlanDraft();
        mView.closeQuickFile();
    }

    /**
     * Returns PlanData for the current input, or null. Only codes 1 and 2 (adep and ades in the
     * log lines) stop it with a message; other validator codes still return data.
     */
    @Nullable
    @Override
    public PlanData getValidDraft() {
        LogUtils.LOGD(TAG, "getValidDraft");

        mView.commitPlanDraft();

        // A null clone ends here with null before validation.
        PlanDraft planDraft = PlanDraft.getInstance().clone();
        if (planDraft == null) {
            LogUtils.LOGD(TAG, "PlanDraft is empty");
            return null;
        }

        int validData = mDraftValidator.isValid(planDraft, PlanDraftValidator.ACTION_FOR_VALIDATE.SAVE_PLAN);
        switch (validData) {
            case 1:
                LogUtils.LOGD(TAG, "invalid adep");
                mView.showSnackBar(mContext.getString(R.string.msg_dep_empty));
                return null;

            case 2:
                LogUtils.LOGD(TAG, "invalid ades");
                mView.showSnackBar(mContext.getString(R.string.msg_dest_name_empty));
                return null;
        }

        try {
            // Any exception from buildPlanData is caught and reported to the caller as null.
            return planDraft.buildPlanData();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when the form is the active tab and its flag is set; clicking the form tab twice
     * leaves FORM active but closed, so this returns false.
     */
    @Override
    public boolean isFormOpened() {
        return mActiveTab == Sections.FORM && mActiveTab.isOpened();
    }

    @Override
    public void onActionClickClose() {
        close();
    }

    @Override
    public void onActionClickFile() {
        actionFile();
    }

    /**
     * Actions 5 and 6 save the draft as a template, and every other action saves it as a plan.
     */
    @Override
    public void onActionClickSave() {
        byte qfAction = QuickFileModel.getInstance().getQuickFileAction();
        switch (qfAction) {
            case 6:
            case 5:
                actionSaveTemplate();
                break;
            default:
                actionSave();
                break;
        }
    }

    /**
     * Makes the chart the active tab and toggles the chart section; opening it hides the file
     * fragment first. Right after construction CHART is open, so the first click hides it and a
     * second click shows it again. The form flag is cleared either way.
     */
    @Override
    public void onActionClickTabChart() {
        Sections.FORM.setOpened(false);
        mActiveTab = Sections.CHART;

        mView.selectChartTabButton();

        // toggle the Chart fragment
        if (Sections.CHART.isOpened()) {
            Sections.CHART.setOpened(false);
            mView.showChartFragment(false);
        } else {
            Sections.CHART.setOpened(true);
            mView.showFileFragment(false);
            mView.showChartFragment(true);
        }
    }

    /**
     * Makes the form the active tab and toggles it: opening shows both the chart and file
     * fragments, and closing hides both. The chart flag is cleared either way.
     */
    @Override
    public void onActionClickTabForm() {
        Sections.CHART.setOpened(false);
        mActiveTab = Sections.FORM;

        mView.selectFormTabButton();

        if (Sections.FORM.isOpened()) {
            Sections.FORM.setOpened(false);
            mView.showChartFragment(false);
            mView.showFileFragment(false);
        } else {
            Sections.FORM.setOpened(true);
            mView.showChartFragment(true);
            mView.showFileFragment(true);
        }
    }

    /**
     * Uses the current draft as a template. For action 5 it first starts a template save and stops
     * if that returns false; other actions skip the save. The plan is then built from the
     * singleton and passed to QuickFileModel.saveAndUseTemplate, and the template UI is refreshed
     * before the view applies it.
     */
    @Override
    public void onActionClickUse() {
        boolean validData = true;
        byte qfAction = QuickFileModel.getInstance().getQuickFileAction();

        if (qfAction == 5) {
            validData = actionSaveTemplate();
        }

        if (validData) {
            PlanData plan = PlanDraft.getInstance().buildPlanData();

            QuickFileModel.getInstance().saveAndUseTemplate(plan);

            EventBus.getDefault().post(new EventRefreshTemplateUI());

            mView.actionUseTemplate();
        }
    }

    @Override
    public void onActionContinueFiling() {
        actionFile();
    }

    /**
     * Hides whichever section is open and returns the state to restore later. An open form returns
     * FRG_VISIBLE_STATE_FORM and an open chart returns CHART. With nothing open, a passed FORM or
     * CHART state is kept, so hiding twice does not lose it; otherwise NON is returned.
     */
    @Override
    public byte onActionHideFragments(byte currentVisibleState) {
        byte newVisibleState = FRG_VISIBLE_STATE_NON; // hide

        if (Sections.FORM.isOpened()) {
            Sections.FORM.setOpened(false);
            mView.showChartFragment(false);
            mView.showFileFragment(false);
            newVisibleState = FRG_VISIBLE_STATE_FORM; // will restore it on restart
        } else if (Sections.CHART.isOpened()) {
            Sections.CHART.setOpened(false);
            mView.showChartFragment(false);
            newVisibleState = FRG_VISIBLE_STATE_CHART; // will restore it on restart
        } else {
            if (currentVisibleState == FRG_VISIBLE_STATE_FORM || currentVisibleState == FRG_VISIBLE_STATE_CHART) {
                newVisibleState = currentVisibleState;
            }
        }

        return newVisibleState;
    }

    /**
     * Only the validation progress dialog is hidden; onActionResume reopens it while the job
     * manager still knows the job.
     */
    @Override
    public void onActionPause() {
        mView.hideValidateRouteInProgressDialog();
    }

    /**
     * Restores the tab button and fragments from mActiveTab and the section flags, then checks for
     * a pending plan fetch and a pending route validation.
     */
    @Override
    public void onActionResume() {
        switch (mActiveTab) {
            case CHART:
                mView.selectChartTabButton();
                mView.showFileFragment(false);
                mView.showChartFragment(Sections.CHART.isOpened());
                break;

            case FORM:
                mView.selectFormTabButton();
                mView.showFileFragment(Sections.FORM.isOpened());
                break;
        }

        // Queries the plan fetch job by GetPlanByIdJob.TAG. While it runs, the updating dialog is
        // shown again. Otherwise, when a progress dialog is still visible and the draft has an id,
        // the dialogs are hidden, that plan is read from the database for the current user and
        // applied with action 1, and the views are refilled.
        JobManagerRR.JobStatusListener jsListener = new JobManagerRR.JobStatusListener() {

            @Override
            public void onJobStatus(final JobStatus status) {
                mUIHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (status == JobStatus.RUNNING) {
                            LogUtils.LOGD(TAG, "GetPlanByIdJob is running");
                            mView.showProgressDialogWithCustomText(mContext.getString(R.string.frg_qf_updating_flight));
                            return;
                        }

                        String currentPlanId = PlanDraft.getInstance().getPlanId();
                        if (!mView.isProgressDialogVisible() || TextUtils.isEmpty(currentPlanId))
                            return;

                        mView.hideProgressDialog();
                        mView.hideProgressDialogWithCustomText();

                        // An empty rule falls back to I, and otherwise
                        // FlightRule.Companion.findByValue maps it; the rule is only applied when
                        // the database has no such plan.
                        String rulesStr = PlanDraft.getInstance().getFlightRule();
                        FlightRule rules = TextUtils.isEmpty(rulesStr)
                                ? FlightRule.I : FlightRule.Companion.findByValue(rulesStr);

                        PlanData plan = Db.getFlightPlanSQL()
                                .getFlightPlan(currentPlanId, UserInfo.getInstance().getEmail());

                        initWithPredefinedPlanData(rules, plan, "", (byte) 1);

                        mView.fillViews();
                    }
                });
            }
        };
        App.getJobManager().getJobStatus(GetPlanByIdJob.TAG, jsListener);

        checkIfValidateRouteJobIsRunning();
    }

    /**
     * Saves the current draft as a template with no validation and no unknown-point prompt.
     */
    @Override
    public void onActionSaveValidTemplate() {
        PlanDraft draftCopy = PlanDraft.getInstance().clone();
        saveValidTemplate(draftCopy);
    }

    /**
     * Reverse of onActionHideFragments: FORM reopens the form with both fragments, and CHART
     * reopens the chart alone. IGNORE, NON and other values change nothing.
     */
    @Override
    public void onActionShowFragments(byte visibleState) {
        switch (visibleState) {
            case FRG_VISIBLE_STATE_FORM:
                Sections.FORM.setOpened(true);
                mView.showChartFragment(true);
                mView.showFileFragment(true);
                break;

            case FRG_VISIBLE_STATE_CHART:
                Sections.CHART.setOpened(true);
                mView.showFileFragment(false);
                mView.showChartFragment(true);
                break;

        }
    }

    /**
     * Hides the keyboard on the handler's thread; validate posts this event before checking a
     * draft.
     */
    @Subscribe
    public void onEvent(EventHideKeyboard event) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mView.hideKeyboard();
            }
        });
    }

    @Override
    public void setLocation(Location googleLocation) {
        QuickFileModel.getInstance().setGoogleLocation(googleLocation);
    }

    /**
     * Registration is guarded because EventBus rejects registering the same subscriber twice. Each
     * call also queues GetAccountDetailsJob and starts the templates presenter, whose callbacks
     * set templatesEnabled.
     */
    @Override
    public void subscribeOnEvents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // update features' states
        App.getJobManager().addJobInBackground(new GetAccountDetailsJob());
        templatesEnabledPresenter.onStart();
    }

    /**
     * Stops the templates presenter and unregisters, so later result events no longer reach this
     * presenter.
     */
    @Override
    public void unSubscribeFromEvents() {
        templatesEnabledPresenter.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(final EventShowSnackBar event) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mView.showSnackBar(event.getMessage());
            }
        });
    }

    /**
     * Non-empty location search results open the result picker; an empty list shows the
     * nothing-found message.
     */
    @Subscribe
    public void onEvent(final SearchApWpAwCtJob.LocationSearchResultEvent res) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (res.getResults().size() > 0) {
                    mView.showSearchResultDialog(res.getResults());
                } else {
                    mView.showSnackBar(mContext.getString(R.string.msg_nothing_found));
                }
            }
        });
    }

    /**
     * Handles an offline save. The plan is built from the draft on the delivering thread before
     * posting, so the comparison and isNewPlan see the draft as it was when the event arrived,
     * even though handleEventPlanSavedLocally clears it.
     */
    @Subscribe
    public void onEvent(final SavedFlightPlanToDbEvent event) {
        final PlanData plan = PlanDraft.getInstance().buildPlanData();
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                // When PlanDataUtils.comparePlans matches the saved plan with that snapshot, its
                // local pk goes into the draft and the offline navigation runs; a save of another
                // plan skips both but still shows the dialog below.
                if (PlanDataUtils.comparePlans(event.getPlanData(), plan)) {
                    // force pk in planDraft
                    int planPK = event.getPlanData().getPk();
                    PlanDraft.getInstance().setPk(planPK);
                    handleEventPlanSavedLocally(planPK);
                }

                // isNewPlan is true when the snapshot had no plan id.
                boolean isNewPlan = TextUtils.isEmpty(plan.getPlanId());

                // The dialog type follows the saved plan's template flag, not the current action.
                if (!event.getPlanData().isTemplate()) {
                    mView.showSaveFlightOfflineDialog(isNewPlan);
                } else {
                    mView.showSaveTemplateOfflineDialog(isNewPlan);
                }
            }
        });
    }

    /**
     * Starts advanced editing: on the handler's thread it commits the view and validates a clone
     * as TEMPLATE_ADVANCED_EDIT for actions 5 and 6, or as ADVANCED_EDIT for any other action.
     */
    @Subscribe
    public void onEvent(final EventAdvancedEditStart event) {
        if (event == null)
            return;
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mView.commitPlanDraft();
                PlanDraft planDraft = PlanDraft.getInstance().clone();
                byte qfAction = QuickFileModel.getInstance().getQuickFileAction();
                switch (qfAction) {
                    case 6:
                    case 5:
                        validate(planDraft, PlanDraftValidator.ACTION_FOR_VALIDATE.TEMPLATE_ADVANCED_EDIT);
                        break;

                    default:
                        validate(planDraft, PlanDraftValidator.ACTION_FOR_VALIDATE.ADVANCED_EDIT);
                        break;
                }
            }
        });
    }

    /**
     * Result of advanced editing. The custom progress is hidden first; a null response ends here,
     * and the unreachable-endpoint message shows no connection. For a valid event, a template
     * opens its web editor by the returned id (empty when the response lacks edit data). A plan
     * shows its warnings first when there are any, and opens the web editor from the dialog's
     * button. Invalid events end without further feedback.
     */
    @Subscribe
    public void onEvent(final EditPlanFinishedAdvancedEditEvent event) {
        if (event == null)
            return;

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.hideProgressDialogWithCustomText();

                if (event.getApiResponsePlanEdit() == null) {
                    LogUtils.LOGD(TAG, "getApiResponsePlanEdit is null. nothing to do.");
                    return;
                }

                // Check if internet is disabled
                if ((event.getApiResponsePlanEdit().getStatus().getMessage())
                        .equals("ping end point is not reachable")) {
                    mView.showNoInternetConnection();
                    return;
                }

                if (event.isValid()) {
                    if (event.isTemplate()) {

                        String planId = "";
                        if (event.getApiResponsePlanEdit() != null
                                && event.getApiResponsePlanEdit().getPlanEditData() != null)
                            planId = event.getApiResponsePlanEdit().getPlanEditData().getId();

                        mView.showWebViewToEditTemplate(planId);
                    } else {
                        // for displaying potential warnings
                        if (event.getApiResponsePlanEdit().getStatus().getWarnings() != null) {
                            DialogManager.showAutorouteWarningsAlertDialog(mContext, event, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mView.showWebViewToEditDraft(event);
                                }
                            });
                        } else {
                            mView.showWebViewToEditDraft(event);
                        }
                    }
                }
            }
        });
    }

    /**
     * Result of a plan fetch. The unreachable-endpoint message hides the dialogs, reports no
     * connection and closes the screen. The status switch then closes with the server message (4),
     * closes without a connection (5), hides the progress (3), shows it (0) or handles the fetched
     * plan (2).
     */
    @Subscribe
    public void onEvent(final GetPlanByIdJob.GetPlanByIdEvent event) {
        if (event == null)
            return;
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (event.getApiResponse() != null && event.getApiResponse().getStatus() != null && (event.getApiResponse().getStatus().getMessage())
                        .equals("ping end point is not reachable")) {
                    mView.hideProgressDialog();
                    mView.hideProgressDialogWithCustomText();
                    mView.showNoInternetConnection();
                    close();
                    return;
                }

                String currentPlanId = PlanDraft.getInstance().getPlanId();
                // An event for another plan is dropped when the draft has an id: draft id "A" with
                // requested id "B" is ignored, while a draft with an empty id accepts any
                // response.
                if (!TextUtils.isEmpty(currentPlanId) && !currentPlanId.equals(event.getRequestedPlanId())) {
                    LogUtils.LOGD(TAG, "wrong planId, event for other draft");
                    return;
                }

                switch (event.getStatus()) {

                    case 4:
                        mView.hideProgressDialog();
                        mView.hideProgressDialogWithCustomText();
                        mView.showSnackBar(event.getApiResponse().getStatus().getMessage());
                        close();
                        break;

                    case 3:
                        mView.hideProgressDialog();
                        mView.hideProgressDialogWithCustomText();
                        break;

                    case 5:
                        mView.hideProgressDialog();
                        mView.hideProgressDialogWithCustomText();
                        mView.showNoInternetConnection();
                        close();
                        break;

                    case 2:
                        mView.hideProgressDialog();
                        mView.hideProgressDialogWithCustomText();
                        // An "active" plan (case ignored) goes to the filed flow. A plan not equal
                        // to the draft's built data goes to handleEventPlanSaved. An equal plan,
                        // or a null one, is applied with action 1; a null plan there clears the
                        // draft and resets its rules.
                        PlanData plan = event.getApiResponse().getPlan();
                        if (plan != null && "active".equalsIgnoreCase(plan.getStatus()) ) {
                            String newPlanId = plan.getPlanId();
                            LogUtils.LOGD(TAG, "Plan's status changed to ACTIVE. Opening Charts: " + newPlanId);
                            handleEventPlanFiled(newPlanId);
                        } else if (plan != null && !plan.equals(PlanDraft.getInstance().buildPlanData())) {
                            String newPlanId = plan.getPlanId();
                            LogUtils.LOGD(TAG, "Plan was changed via WebView. Opening Charts: " + newPlanId);
                            handleEventPlanSaved(plan);
                        } else {
                            String rulesStr = PlanDraft.getInstance().getFlightRule();
                            FlightRule rules = TextUtils.isEmpty(rulesStr) ? FlightRule.I
                                    : FlightRule.Companion.findByValue(rulesStr);
                            initWithPredefinedPlanData(rules, plan, "", (byte) 1);
                            mView.fillViews();
                        }


                        break;

                    case 0:
                        mView.showProgressDialogWithCustomText(mContext.getString(R.string.frg_qf_updating_flight));
                        break;
                }
            }
        });
    }

    /**
     * Response after editing a plan
     */
    @Subscribe
    public void onEvent(final EditPlanFinishedEvent event) {
        // Result of a plan save to the server; null responses and the unreachable-endpoint message
        // end here.
        if (event == null)
            return;
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (event.getApiResponsePlanEdit() == null) {
                    LogUtils.LOGD(TAG, "getApiResponsePlanEdit is null. nothing to do.");
                    return;
                }

                // Check if internet is disabled
                if ((event.getApiResponsePlanEdit().getStatus().getMessage())
                        .equals("ping end point is not reachable")) {
                    mView.hideProgressDialog();
                    mView.showNoInternetConnection();
                    return;
                }

                editFlightPlanResults(event);

                // For file flows, the progress dialog is left showing here; editFlightPlanResults
                // hides it when it opens the final file dialog or when one of its dialog buttons
                // is pressed.
                if (!event.isToFile())
                    mView.hideProgressDialog();
            }
        });
    }

    /**
     * Result of filing. The progress dialog is hidden before anything else; the
     * unreachable-endpoint message shows no connection, and other responses go to filePlanResults.
     */
    @Subscribe
    public void onEvent(final FileFlightPlanFinishedEvent event) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mView.hideProgressDialog();

                // Check if internet is disabled
                if ((event.getApiResponseFile().getStatus().getMessage())
                        .equals("ping end point is not reachable")) {
                    mView.showNoInternetConnection();
                    return;
                }

                // File the plan, show results
                filePlanResults(event);
            }
        });
    }

    /**
     * Runs on the posting thread, unlike most handlers here, since it is not wrapped in
     * mUIHandler.
     */
    @Subscribe
    public void onEvent(EventCommitAndAutoroute event) {
        mView.commitPlanDraft();
        PlanDraft plan = PlanDraft.getInstance().clone();

        // A flight level of "VFR" is replaced by the aircraft's preferred level before AUTOROUTE
        // validation, so the autorouter receives the preferred level instead of VFR.
        if (plan != null && "VFR".equals(plan.getFlightLevel())) {
            String pel = plan.getAircraft().getFlightLevel().getPreferred();
            LogUtils.LOGD(TAG, "resetting VFR fl fro IFR flight: " + pel);
            plan.setFlightLevel(pel);
        }

        validate(plan, PlanDraftValidator.ACTION_FOR_VALIDATE.AUTOROUTE);
    }

    /**
     * Commits the view and validates a clone for VALIDATE_ROUTE on the handler's thread; a valid
     * draft ends in actionValidate.
     */
    @Subscribe
    public void onEvent(EventStartValidateRoute event) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                mView.commitPlanDraft();
                PlanDraft planDraft = PlanDraft.getInstance().clone();
                validate(planDraft, PlanDraftValidator.ACTION_FOR_VALIDATE.VALIDATE_ROUTE);
            }
        });
    }

    /**
     * Route validation progress: status 0 shows the progress dialog, 5 reports no connection, 3
     * and 4 hide the dialog, and 2 hides it and shows the result.
     */
    @Subscribe
    public void onEvent(final ValidateRouteJob.EventRouteValidation event) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                switch (event.getStatus()) {
                    case 0:
                        showValidateRouteInProgressDialog();
                        break;

                    case 5:
                        mView.showNoInternetConnection();
                        mView.hideValidateRouteInProgressDialog();
                        break;

                    case 2:
                        mView.hideValidateRouteInProgressDialog();

                        ApiValidateResponse.Data data;
                        // A response without data still yields a failed result built from the
                        // status message alone; message "M" gives Data(false, ["M"]).
                        if (event.getResponse().getData() == null) {
                            data = new ApiValidateResponse.Data(false, new String[]{event.getResponse().getStatus().getMessage()});
                        } else {
                            data = event.getResponse().getData();
                        }
                        mView.showValidateRouteResultDialog(data);
                        break;

                    case 3:
                    case 4:
                        mView.hideValidateRouteInProgressDialog();
                        break;
                }
            }
        });
    }

    /*
    Templates tab
     */

    public boolean templatesEnabled = false;

    /**
     * Feature presenter started in subscribeOnEvents and stopped in unSubscribeFromEvents; its
     * view callbacks set templatesEnabled, which the final file and save dialogs receive. The
     * initialiser calls App.getFeatureManager() when the presenter is constructed.
     */
    public final TemplatesTabPresenter templatesEnabledPresenter = new TemplatesTabPresenter(App.getFeatureManager(), new TemplatesTabView() {

        @Override
        public void onTemplatesEnabled() {
            templatesEnabled = true;
        }

        @Override
        public void onTemplatesDisabled() {
            templatesEnabled = false;
        }
    });

}
