/*
 * Runs quick-file flows end to end through the UI: filing a VFR plan, validating its route, saving
 * it as a template, editing it on the web and recreating the screen with dialogs open. openFilled
 * prepares the account and crew, opens quick file, sets the aerodromes and route on the chart tab
 * and fills the form tab. Each test then presses a button and checks the result on the server
 * through plans(), in Server's ATS messages or in the local database. shown, find, dialog and
 * openFilled are also used by AutorouteTest.
 */
package com.DradeNor.activity.quickfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.quickfile.chart.QuickFileChartFragment;
import com.DradeNor.activity.quickfile.form.QuickFileFormFragment;
import com.DradeNor.activity.plans.dialog.EditRemarksDialog;
import com.DradeNor.activity.plans.dialog.TemplateNameDialog;
import com.DradeNor.activity.quickfile.root.QuickFileFragment;
import com.DradeNor.activity.quickfile.root.QuickFilePresenterImpl;
import com.DradeNor.activity.quickfile.root.route.validate.dialogs.ValidateRouteDialogFragment;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.webview.PageViewDialogFragment;
import com.DradeNor.database.Db;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import apinew.jobs.CrewListJob;
import dialogs.FinalFileCheckDialogFragment;
import dialogs.PlanFiledDialog;
import screens.Flights.DatePickerDialogFragment;
import utils.CommonUrls;
import stubs.server.Server;

/** Filing, templates and the advanced web edit from the quick-file form, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickFileFilingTest {

    /**
     * Searches from the activity's top-level fragment manager down.
     */
    static <T> T shown(MainActivity main, Class<T> type) {
        return find(main.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Depth-first search: a matching fragment is returned before its children, and only added
     * fragments are descended into. The result is the first match in list order, or null.
     */
    static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    static Dialog dialog(MainActivity main, Class<? extends DialogFragment> type) throws InterruptedException {
        // Waits until the fragment exists and its dialog is created, using the class's simple name
        // as the failure message. Passing DialogFragment.class matches any dialog fragment, as
        // openFilled does for the chooser.
        assertTrue(type.getSimpleName(), MainScreen.await(() -> shown(main, type) != null && shown(main, type).getDialog() != null));
        return shown(main, type).getDialog();
    }

    /** Opens quick file from the toolbar (VFR), types the route and fills the form as the pilot would. */
    static QuickFileFragment openFilled(MainActivity main, String adep, String ades, String route) throws Exception {
        // Sets the pilot's names on the server. The crew job's request and response handling then
        // run on this thread, so crew data is stored before the form loads.
        MainScreen.account.post("api/account/update", "{\"first_name\":\"JOHN\",\"last_name\":\"SMITH\"}", null);
        CrewListJob crew = new CrewListJob(MainScreen.account.email);
        crew.onHandleResponse(crew.onExecuteRequest());
        main.findViewById(R.id.quickFile).performClick();
        // The chooser is matched only as some DialogFragment; its VFR button opens the screen.
        dialog(main, DialogFragment.class).findViewById(R.id.frg_dlg_qf_chooser_vfr).performClick();
        assertTrue(MainScreen.await(() -> shown(main, QuickFileFragment.class) != null));
        QuickFileFragment qf = shown(main, QuickFileFragment.class);
        QuickFileChartFragment chart = qf.mQuickFileChartFragment;
        // Aerodromes come from the local airport database by ICAO code and go straight to the
        // presenter, skipping the search UI.
        chart.mPresenter.onActionSearchItemClickAdep(Db.getAirports().getAirportByICAO(adep));
        chart.mPresenter.onActionSearchItemClickAdes(Db.getAirports().getAirportByICAO(ades));
        chart.mPresenter.onActionApplyRoute(route);
        // Uses contains with the trimmed route, so other text in the field still matches.
        assertTrue(MainScreen.await(() -> chart.mEtRoute.getText().toString().contains(route.trim())));
        qf.mBtnFormTab.performClick();
        QuickFileFormFragment form = qf.mQuickFileFormFragment;
        // The spinners fill asynchronously. Aircraft and commander must each have an entry before
        // the form is typed.
        assertTrue(MainScreen.await(() -> form.mSpinnerAircraft.getCount() > 0 && form.mSpinnerCommander.getCount() > 0));
        // Speed 0110 and level A045 reappear in the ATS message as N0110A045 in planIsFiled.
        form.mEtFlightSpeed.setText("0110");
        form.mEtFlightLevel.setText("A045");
        form.mEtPOB.setText("2");
        form.mEtPhoneNumber.setText("+441234567890");
        return qf;
    }

    /** A new quick file screen has replaced the earlier one and shows the route. */
    static boolean reopened(MainActivity main, QuickFileFragment earlier, String route) {
        QuickFileFragment qf = shown(main, QuickFileFragment.class);
        // The identity check against the earlier instance tells a replacement screen from the same
        // one.
        return qf != null && qf != earlier && route.equals(qf.mQuickFileChartFragment.mEtRoute.getText().toString());
    }

    /**
     * Posts the JSON query to the plan list endpoint and returns its data array.
     */
    static JsonArray plans(String query) throws Exception {
        return MainScreen.account.post("api/plan/list", query, null).getAsJsonArray("data");
    }

    @Test
    public void planIsFiled() throws Exception {
        MainActivity main = MainScreen.start();
        QuickFileFragment qf = openFilled(main, "EGKK", "LFAT", "DCT 5030N00100E DCT");
        qf.mBtnFile.performClick();
        // Confirming in the final check dialog files the plan. PlanFiledDialog appearing marks the
        // end of filing.
        dialog(main, FinalFileCheckDialogFragment.class).findViewById(R.id.item_actions_frg_dlg_final_check_save).performClick();
        dialog(main, PlanFiledDialog.class);
        JsonObject filed = plans("{\"status\":\"active\"}").get(0).getAsJsonObject();
        assertEquals("LFAT", filed.get("ades").getAsString());
        assertEquals("DCT 5030N00100E DCT", filed.get("route").getAsString());
        // The upper-cased aircraft ident follows FPL-, and -V marks VFR rules. Speed and level are
        // followed by the route, and the destination starts the next line.
        String ident = MainScreen.account.aircraft().toUpperCase();
        assertTrue(Server.atsMessages().stream().anyMatch(m -> m.startsWith("(FPL-" + ident + "-V") && m.contains("-EGKK")
                && m.contains("-N0110A045 DCT 5030N00100E DCT\n-LFAT")));
    }

    @Test
    public void routeIsValidated() throws Exception {
        MainActivity main = MainScreen.start();
        QuickFileFragment qf = openFilled(main, "EGKK", "LFAT", "DCT 5030N00100E DCT");
        qf.mQuickFileChartFragment.mBtnValidate.performClick();
        Dialog result = dialog(main, ValidateRouteDialogFragment.class);
        // The dialog's result object must be valid, and its message must be the valid text.
        assertTrue(shown(main, ValidateRouteDialogFragment.class).mValidationResult.isValid());
        assertEquals(main.getString(R.string.frg_dlg_validate_route_result_message_valid),
                ((TextView) result.findViewById(R.id.frg_dlg_validate_route_result_message)).getText().toString());
    }

    @Test
    public void planIsSavedAsTemplate() throws Exception {
        MainActivity main = MainScreen.start("99022");
        QuickFileFragment qf = openFilled(main, "EGKK", "LFAT", "DCT 5030N00100E DCT");
        // Waits for the presenter's templatesEnabled flag before pressing Save.
        assertTrue(MainScreen.await(() -> ((QuickFilePresenterImpl) qf.mQFPresenter).templatesEnabled));
        qf.mBtnSave.performClick();
        dialog(main, FinalFileCheckDialogFragment.class).findViewById(R.id.item_actions_frg_dlg_final_check_save_as_template).performClick();
        Dialog name = dialog(main, TemplateNameDialog.class);
        ((EditText) name.findViewById(R.id.dlg_template_name_et_name)).setText("WEEKEND");
        name.findViewById(R.id.dlg_template_name_apply).performClick();
        // plans declares a checked exception, so the lambda rethrows failures as AssertionError.
        assertTrue(MainScreen.await(() -> {
            try {
                return plans("{\"status\":\"draft\",\"is_template\":\"1\"}").size() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        JsonObject template = plans("{\"status\":\"draft\",\"is_template\":\"1\"}").get(0).getAsJsonObject();
        assertEquals("WEEKEND", template.get("label").getAsString());
        assertEquals("DCT 5030N00100E DCT", template.get("route").getAsString());
        // The draft query without is_template finds nothing after the template save.
        assertEquals(0, plans("{\"status\":\"draft\"}").size());
        // The local database catches up later, so this waits for the template flag there.
        assertTrue(MainScreen.await(() -> Db.getFlightPlanSQL().isTemplate(template.get("id").getAsString())));
        // opened again for use, the template's route reads as saved
        main.openQuickFileUseTemplate(Db.getFlightPlanSQL().getFlightPlan(template.get("id").getAsString(), MainScreen.account.email).getPk());
        // Opening the template must replace the quick-file screen with a new one that shows the
        // saved route.
        assertTrue(MainScreen.await(() -> reopened(main, qf, "DCT 5030N00100E DCT")));
    }

    @Test
    public void planIsEditedOnTheWebAndReloaded() throws Exception {
        MainActivity main = MainScreen.start();
        QuickFileFragment qf = openFilled(main, "EGKK", "LFAT", "DCT 5030N00100E DCT");
        qf.mQuickFileChartFragment.mBtnAdvancedEdit.performClick();
        dialog(main, FinalFileCheckDialogFragment.class).findViewById(R.id.item_actions_frg_dlg_final_check_save).performClick();
        // Advanced edit first saves the plan as a draft, then opens the web page for it.
        Dialog web = dialog(main, PageViewDialogFragment.class);
        JsonObject plan = plans("{\"status\":\"draft\"}").get(0).getAsJsonObject();
        String id = plan.get("id").getAsString();
        // The page URL is the mobile edit URL with [flight_plan] replaced by the plan id.
        assertEquals(CommonUrls.edit_flight_plan_mobile.replace("[flight_plan]", id),
                shown(main, PageViewDialogFragment.class).getArguments().getString(PageViewDialogFragment.KEY_STRING_BROWSE_URL));
        plan.addProperty("route", "DCT 5000N00100E DCT");
        // Changes the route on the server, as the web page would.
        MainScreen.account.post("api/plan/edit", plan.toString(), null);
        // Closing the page reloads the plan. The wait checks that the local copy picks up the new
        // waypoint.
        web.findViewById(R.id.frg_webview_close).performClick();
        String email = MainScreen.account.email;
        assertTrue(MainScreen.await(() -> {
            PlanData local = Db.getFlightPlanSQL().getFlightPlan(id, email);
            return local != null && local.getRoute().contains("5000N00100E");
        }));
    }

    @Test
    public void dateAndRemarksDialogsCloseWhenTheScreenIsRecreated() throws Exception {
        MainActivity main = MainScreen.start();
        QuickFileFormFragment form = openFilled(main, "EGKK", "LFAT", "DCT 5030N00100E DCT").mQuickFileFormFragment;
        // Both dialogs are open at the same time before the recreate.
        form.mBtnDate.performClick();
        dialog(main, DatePickerDialogFragment.class);
        form.requireView().findViewById(R.id.frg_quick_file_form_remarks_container).performClick();
        dialog(main, EditRemarksDialog.class);
        MainScreen.controller.recreate(); // e.g. the device turned: the re-created dialogs have no form to answer
        // Both dialogs must be gone from the recreated activity's fragments.
        assertTrue(MainScreen.await(() -> shown(MainScreen.controller.get(), DatePickerDialogFragment.class) == null
                && shown(MainScreen.controller.get(), EditRemarksDialog.class) == null));
    }
}
