/*
 * Runs the app as one long Robolectric test, with native graphics and a paused looper. Once the
 * test server is up, the loop builds each activity from the intent the one before it started. It
 * gives each activity up to about ten seconds to start another, then hands it to the dump helpers.
 * These walk the decor view for visible text and render it into a bitmap. The loop stops after
 * five screens or when an activity starts nothing.
 */
package launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.DradeNor.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import stubs.server.Server;
import utils.CommonUrls;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the server stand-in, then the app through its launcher
 * intent as Android does, follows the activities it starts, and for each screen prints its
 * visible texts and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The server listens on the port of the base URL that the app uses.
        Server.start(URI.create(CommonUrls.BASE_URL).getPort());
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the manifest, so the first screen is the activity
        // declared as the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // At most five screens are visited, which also ends a chain of activities that keep
        // starting one another.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Cleared so the wait below only picks up an intent started while this activity runs.
            intent = null;
            // Up to 100 rounds of idling the paused main looper and sleeping 100 ms each, about
            // ten seconds, give background work time to post results and start the next screen.
            for (int i = 0; i < 100 && intent == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
                intent = shadowOf(app).getNextStartedActivity();
            }
            // Names start with the screen's index, for example 0-SplashActivity.png, so the files
            // sort in visit order.
            show(activity, new File(dir, screen + "-" + cls.getSimpleName() + ".png"));
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        texts(root);
        // A decor view that was never measured reports zero size; 480 by 800 is used then so the
        // bitmap can still be created.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    private static void texts(View view) {
        // Hidden and gone subtrees are skipped as a whole, so none of their texts are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
