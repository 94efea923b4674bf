/*
 * Checks moving the app's data to a second storage volume from Settings. Two Robolectric shadows
 * are installed for the whole class. SdCard adds a second external files directory with registered
 * free space. PostingResultReceiver delivers results on the receiver's handler. The test writes a
 * small document, opens the storage setting and builds MoveDataActivity from the intent it starts.
 * It selects the only volume and presses Move, then hands the recorded service intents to
 * MoveFilesIntentService by hand. Once the screen shows finished, the storage path must point to
 * the card and the document must be there.
 */
package com.DradeNor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.FrameLayout;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.preferences.PreferencesActivity;
import com.DradeNor.activity.preferences.PreferencesActivityTest;
import com.DradeNor.files.service.MoveFilesIntentService;
import com.DradeNor.files.ui.MoveDataActivity;
import com.DradeNor.files.ui.MoveDataRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;

import utils.CommonUrls;
import utils.Utils;

/** Settings "Storage" with a second volume moves the app's data there and the app then uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MoveDataTest.SdCard.class, MoveDataTest.PostingResultReceiver.class})
public class MoveDataTest {

    /** The device has an SD card: a second external files directory. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class SdCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File primary = super.getExternalFilesDirs(type)[0];
            // The card sits beside the primary directory's parent. For a primary of /x/y/files the
            // card is /x/sdcard1/files.
            File card = new File(primary.getParentFile().getParentFile(), "sdcard1/" + primary.getName());
            // Created so that the directory exists before space is queried and files are moved
            // into it.
            card.mkdirs();
            // Registered for the card's path, so StatFs queries on it report these counts.
            ShadowStatFs.registerStats(card, 100_000, 50_000, 50_000); // 4 KB blocks: 195 MB free
            return new File[]{primary, card};
        }
    }

    /** As on Android, a result goes to the receiver's handler (Robolectric's own shadow calls it on the sending thread). */
    @Implements(ResultReceiver.class)
    public static class PostingResultReceiver {
        /**
         * Robolectric injects the ResultReceiver that this shadow stands behind.
         */
        @RealObject ResultReceiver real;

        @Implementation
        protected void send(int code, Bundle data) {
            // The receiver's private handler is read by reflection so that the result can be
            // posted to its looper.
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            // onReceiveResult runs later on the handler's thread, so progress updates reach the
            // screen as they would on a device.
            handler.post(() -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ClassParameter.from(int.class, code), ClassParameter.from(Bundle.class, data)));
        }
    }

    @Test
    public void appDataMovesToTheSecondVolume() throws Exception {
        MainActivity main = MainScreen.start();
        String from = Utils.getStorage();
        File doc = new File(from + CommonUrls.localPathDocs, "briefing.pdf"); // a downloaded document
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), new byte[]{1, 2, 3});

        PreferencesActivity settings = PreferencesActivityTest.open(main).get();
        settings.findPreference("storagePref").getOnPreferenceClickListener().onPreferenceClick(null);
        // Robolectric only records the started activity, so the screen is built from the recorded
        // intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        MoveDataActivity screen = Robolectric.buildActivity(MoveDataActivity.class, next).setup().get();
        MoveDataRecyclerAdapter volumes = screen.mRecycleViewAdapter;
        assertEquals(1, volumes.getItemCount()); // the other volume
        // A holder is created under a throwaway parent and bound to position 0 so that the
        // adapter's selection logic runs.
        MoveDataRecyclerAdapter.ViewHolder row = volumes.createViewHolder(new FrameLayout(screen), 0);
        volumes.bindViewHolder(row, 0); // shown as the only choice, it is selected
        screen.findViewById(R.id.moveDataButtonMove).performClick();

        MoveFilesIntentService service = Robolectric.buildIntentService(MoveFilesIntentService.class).create().get();
        // Started services are only recorded, not run. The loop drains every recorded intent and
        // passes only the move-service ones to onStartCommand.
        for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(MoveFilesIntentService.class.getName())) service.onStartCommand(i, 0, 1);
        // The move runs off the main thread, so the test polls until the status text reads
        // finished.
        assertTrue(MainScreen.await(() -> main.getString(R.string.finished).equals(screen.mMoveDataProgressStatusTextView.getText().toString())));
        String to = Utils.getStorage();
        // After the move, Utils.getStorage must return the new root on the card.
        assertTrue(!to.equals(from) && to.contains("sdcard1"));
        assertEquals(3, new File(to + CommonUrls.localPathDocs, "briefing.pdf").length());
    }
}
