/*
 * Exercises the plans list in MainActivity: search filtering, and copying and deleting templates
 * through their menu dialogs. Each test starts the main screen and caches the plans fragment and
 * its tab layout with openList. It then seeds plans on the server with plan(), calls
 * fetchFlightPlans and waits with MainScreen.await for the tab counters. count, page and
 * templateMenu read the fields openList sets. openList must therefore be called again whenever the
 * list fragment is replaced, as after the copy flow and after recreate.
 */
package com.DradeNor.activity.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.plans.dialog.DeleteFlightConfirmationDialog;
import com.DradeNor.activity.plans.dialog.FlightMenuTemplateDialog;
import com.DradeNor.activity.plans.dialog.TemplateNameDialog;
import com.DradeNor.activity.quickfile.QuickFileModel;
import com.DradeNor.activity.quickfile.root.QuickFileFragment;
import com.DradeNor.activity.plans.page.FlightPageFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import lorrevio.FragmentHelper;

/** Search and templates from MainActivity's plans list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlansJobsFromListTest {
    /**
     * Set by openList. The field goes stale once the activity is recreated or the list fragment is
     * replaced.
     */
    PlansFragment plans;
    TabLayout tabs;

    void openList(MainActivity main) {
        plans = (PlansFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
        tabs = plans.requireView().findViewById(R.id.frg_plans_tab_layout);
    }

    String count(int tab) {
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.view_tab_layout_flight_count)).getText().toString();
    }

    /**
     * Scans the child fragments for an added page whose id argument equals the tab index. The last
     * match wins, and the result is null while that page does not exist yet.
     */
    FlightPageFragment page(int tab) {
        FlightPageFragment found = null;
        for (Fragment f : plans.getChildFragmentManager().getFragments())
            if (f instanceof FlightPageFragment && f.isAdded() && f.requireArguments().getInt(FlightPageFragment.BUNDLE_KEY_INT_ID) == tab) found = (FlightPageFragment) f;
        return found;
    }

    /** Saves a new draft on the server, then the changes to it (with id null, to a new plan). */
    static void plan(String... changes) throws Exception {
        StandInAccount account = MainScreen.account;
        // Creates a draft through the account and reads it back from the list endpoint, filtered
        // by its id. The first element of data is the full plan object that gets edited.
        JsonObject p = account.post("api/plan/list", "{\"id\":\"" + account.createPlan() + "\"}", null).getAsJsonArray("data").get(0).getAsJsonObject();
        // Changes are read as key/value pairs, so an odd count throws on changes[i + 1]. A null
        // value is stored as JSON null; for example, plan("id", null, ...) blanks the id.
        for (int i = 0; i < changes.length; i += 2) p.addProperty(changes[i], changes[i + 1]);
        // With the null id removed, the edit request carries no id and saves a new plan. The draft
        // created above stays on the server.
        if (p.get("id").isJsonNull()) p.remove("id");
        p.add("crew", new JsonObject()); // crew, options and persons on board, as the app's saves send them
        p.add("options", new JsonObject());
        // Assumes the fetched plan already has a field19 object.
        p.getAsJsonObject("field19").addProperty("P", "2");
        account.post("api/plan/edit", p.toString(), null);
    }

    @Test
    public void searchFiltersTheLists() throws Exception {
        MainActivity main = MainScreen.start();
        openList(main);
        MainScreen.account.createPlan();
        plan("ades", "LFPG", "label", "Paris trip");
        plans.fetchFlightPlans();
        // Tab 1 counts two drafts: the one created here and the one plan() created and then
        // edited.
        assertTrue(MainScreen.await(() -> count(1).equals("2") && tabs.getTabCount() == 3)); // no templates unpaid

        shadowOf(main).clickMenuItem(R.id.menu_action_search);
        TextView search = main.findViewById(R.id.view_flights_search_text);
        // Lowercase lfpg still matches the LFPG destination, so matching ignores case and one of
        // the two drafts remains.
        search.setText("lfpg");
        assertTrue(MainScreen.await(() -> count(1).equals("1")));
        search.setText("paris");
        // Label text matches too. The wait also needs the page to hold rows, not only an updated
        // counter.
        assertTrue(MainScreen.await(() -> count(1).equals("1") && page(1).getFlightCount() > 0));
        search.setText("EDDF");
        // No draft mentions EDDF, so the counter drops to 0 and the page shows its no-data view.
        assertTrue(MainScreen.await(() -> count(1).equals("0")));
        assertEquals(View.VISIBLE, page(1).requireView().findViewById(R.id.frg_flights_no_data).getVisibility());
        // An empty query brings both drafts back.
        search.setText("");
        assertTrue(MainScreen.await(() -> count(1).equals("2")));
    }

    /** Taps the first template on the Templates tab and returns its menu. */
    DialogFragment templateMenu() throws Exception {
        // Index 3 exists only when the templates tab is present, that is, with four tabs.
        tabs.getTabAt(3).select();
        RecyclerView list = page(3).requireView().findViewById(R.id.frg_flight_plans_recycler_view);
        assertTrue(MainScreen.await(() -> list.getChildCount() > 0));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.item_flight_plan_root);
            // Rows can be present but hidden, so the first visible root is clicked. If none is
            // visible nothing is clicked, and the lookup below returns null.
            if (row.getVisibility() == View.VISIBLE) {
                row.performClick();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        // The menu is found by tag in the plans fragment's child manager, after the looper has run
        // the show transaction.
        return (DialogFragment) plans.getChildFragmentManager().findFragmentByTag(FlightMenuTemplateDialog.TAG);
    }

    static JsonArray templates() {
        try {
            return MainScreen.account.post("api/plan/list", "{\"status\":\"draft\",\"is_template\":\"1\"}", null).getAsJsonArray("data");
        } catch (Exception e) {
            // Any request failure becomes an AssertionError, which fails the test at the call
            // site.
            throw new AssertionError(e);
        }
    }

    @Test
    public void paidTemplatesTabCopiesAndDeletesATemplate() throws Exception {
        MainActivity main = MainScreen.start("99022");
        openList(main);
        // The route contains a coordinate waypoint, which is later checked to survive the copy
        // unchanged.
        plan("id", null, "is_template", "1", "label", "Weekly", "route", "DCT 5120N00010W DCT"); // a template made from a draft
        plans.fetchFlightPlans();
        // Waits for the fourth tab, the templates tab, to appear and count the one template.
        assertTrue(MainScreen.await(() -> tabs.getTabCount() == 4 && count(3).equals("1")));

        templateMenu().requireView().findViewById(R.id.view_flight_template_menu_copy).performClick();
        ShadowLooper.idleMainLooper();
        // The tag is read through the Kotlin companion's getter.
        Dialog name = ((DialogFragment) plans.getChildFragmentManager().findFragmentByTag(TemplateNameDialog.Companion.getTAG())).getDialog();
        ((EditText) name.findViewById(R.id.dlg_template_name_et_name)).setText("alpine spring");
        name.findViewById(R.id.dlg_template_name_apply).performClick();
        // Applying the name replaces the list with the quick-file screen.
        assertTrue(MainScreen.await(() -> FragmentHelper.getCurrentFragment(main.getSupportFragmentManager()) instanceof QuickFileFragment));
        assertEquals(6, QuickFileModel.getInstance().getQuickFileAction());
        ((QuickFileFragment) FragmentHelper.getCurrentFragment(main.getSupportFragmentManager())).mBtnSave.performClick();
        // Saving from quick file adds a second template. The server list is polled until it holds
        // two.
        assertTrue(MainScreen.await(() -> templates().size() == 2));
        JsonObject copy = null;
        // The copy is picked out by label; the typed name comes back upper-cased. If nothing
        // matches, copy stays null and the next line throws.
        for (JsonElement t : templates()) if (t.getAsJsonObject().get("label").getAsString().equals("ALPINE SPRING")) copy = t.getAsJsonObject();
        assertEquals("DCT 5120N00010W DCT", copy.get("route").getAsString());

        assertTrue(MainScreen.await(() -> FragmentHelper.getCurrentFragment(main.getSupportFragmentManager()) instanceof PlansFragment));
        // Back on the list, the fragment is a new instance, so the cached fields are rebound.
        openList(main);
        assertTrue(MainScreen.await(() -> tabs.getTabCount() == 4 && count(3).equals("2")));
        DialogFragment menu = templateMenu();
        menu.requireView().findViewById(R.id.view_flight_template_menu_delete).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) plans.getChildFragmentManager().findFragmentByTag(DeleteFlightConfirmationDialog.TAG);
        // Confirming deletes the template from the first visible row, whichever of the two that
        // is.
        confirm.getDialog().findViewById(R.id.dlg_delete_flight_confirmation_delete).performClick();
        assertTrue(MainScreen.await(() -> count(3).equals("1")));
        // The server list agrees with the tab counter.
        assertEquals(1, templates().size());
    }

    @Test
    public void templateNameReCreatedByTheSystemKeepsItsNameAndCloses() throws Exception {
        MainActivity main = MainScreen.start("99022");
        openList(main);
        plan("id", null, "is_template", "1", "label", "Weekly");
        plans.fetchFlightPlans();
        assertTrue(MainScreen.await(() -> tabs.getTabCount() == 4 && count(3).equals("1")));
        templateMenu().requireView().findViewById(R.id.view_flight_template_menu_copy).performClick();
        ShadowLooper.idleMainLooper();
        MainScreen.controller.recreate(); // the device rotates while the name is asked
        ShadowLooper.idleMainLooper();
        // The recreated activity has a new plans fragment. Rebinding to it makes the lookup below
        // search the restored child manager.
        openList(MainScreen.controller.get());
        DialogFragment name = (DialogFragment) plans.getChildFragmentManager().findFragmentByTag(TemplateNameDialog.Companion.getTAG());
        // The proposed name is the label with COPY appended, and it survives the recreation.
        assertEquals("WEEKLY COPY", ((EditText) name.getDialog().findViewById(R.id.dlg_template_name_et_name)).getText().toString());
        name.getDialog().findViewById(R.id.dlg_template_name_apply).performClick();
        ShadowLooper.idleMainLooper();
        // Apply also dismisses the restored dialog.
        assertNull(plans.getChildFragmentManager().findFragmentByTag(TemplateNameDialog.Companion.getTAG()));
    }
}
