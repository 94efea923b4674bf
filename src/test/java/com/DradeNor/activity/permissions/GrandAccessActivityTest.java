/*
 * Checks that refusing MainActivity's start-up permission request opens GrandAccessActivity. It
 * checks that this screen's button opens the app's system details settings, and that the screen
 * finishes on resume once the permissions have been granted.
 */
package com.DradeNor.activity.permissions;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** MainActivity asks for storage and location; refused, it opens the screen that leads to the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class GrandAccessActivityTest {

    @Test
    public void refusedPermissionsOpenTheGrantAccessScreen() throws Exception {
        MainActivity main = MainScreen.start();
        // answerPermissions returns every name in the matched request, so finding location among
        // them shows storage and location were asked for together.
        String[] asked = MainScreen.answerPermissions(main, WRITE_EXTERNAL_STORAGE, false); // the user refuses
        assertTrue(Arrays.asList(asked).contains(ACCESS_FINE_LOCATION));
        // After the refusal, the next started activity is the grant-access screen. It is then
        // built separately, because Robolectric only records the start.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GrandAccessActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<GrandAccessActivity> access = Robolectric.buildActivity(GrandAccessActivity.class, next).setup();
        // The button is the second child of the content's root layout, which ties this test to
        // that layout.
        ViewGroup content = access.get().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick(); // "Open settings"
        Intent settings = shadowOf(access.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        // The screen stays open while the permissions are still missing.
        assertFalse(access.get().isFinishing());

        // Granting through the shadow application and then resuming acts out the return from
        // settings.
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        access.pause().resume(); // back from the settings
        assertTrue(access.get().isFinishing());
    }
}
