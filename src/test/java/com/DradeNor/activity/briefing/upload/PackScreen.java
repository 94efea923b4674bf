/*
 * Shared helpers for briefing pack tests. open stores a new plan id in the static planId, asks the
 * plans fragment in the placeholder to fetch plans, waits until the plan is in the local database
 * and opens its pack. plan and packOnServer read that same id, so they depend on open having run.
 * started and component find a started activity by a predicate.
 */
package com.DradeNor.activity.briefing.upload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import com.DradeNor.R;
import com.DradeNor.activity.briefing.BriefingPackFragment;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.plans.PlansFragment;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.Predicate;

/** Starts the app with a new stand-in plan, lets the plans list fetch it and opens its briefing pack. */
public final class PackScreen {
    /**
     * Static, so it stays set across tests in the same JVM until open overwrites it.
     */
    public static String planId;

    public static BriefingPackFragment open(MainActivity main) throws Exception {
        planId = MainScreen.account.createPlan();
        ((PlansFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder)).fetchFlightPlans();
        if (!MainScreen.await(() -> plan() != null)) throw new AssertionError("plan not listed");
        main.open_bp_by_pk(plan().getPk());
        ShadowLooper.idleMainLooper();
        return (BriefingPackFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
    }

    /** The plan's briefing pack as the server lists it. */
    public static String packOnServer() throws Exception {
        // Returns the data array as JSON text, which callers search for substrings.
        return MainScreen.account.post("api/briefpack/get", "{\"plan\":\"" + planId + "\"}", null).getAsJsonArray("data").toString();
    }

    public static PlanData plan() {
        return Db.getFlightPlanSQL().getFlightPlan(planId, MainScreen.account.email);
    }

    /** The next activity the app started that matches, passing over others it started meanwhile. */
    public static Intent started(Activity activity, Predicate<Intent> which) throws InterruptedException {
        Intent[] found = new Intent[1];
        MainScreen.await(() -> {
            // Drains started intents until one passes the predicate; those that fail it are
            // consumed and lost. Once one is found, the loop stops and later intents stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) if (which.test(i)) found[0] = i;
            return found[0] != null;
        });
        if (found[0] == null) throw new AssertionError("no such activity started");
        return found[0];
    }

    public static Predicate<Intent> component(Class<?> activity) {
        // Intents without a component never match.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName());
    }
}
