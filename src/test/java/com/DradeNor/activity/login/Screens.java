package com.DradeNor.activity.login;

import static org.junit.Assert.assertTrue;
import com.DradeNor.activity.main.MainScreen;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.DradeNor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import services.TrackingServiceProducer;
import stubs.server.Server;
import utils.CommonUrls;

/** Drives the real screens for the account tests: starts activities as the app asks, types and waits. */
public final class Screens {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the stand-in server, forgets the user of an earlier test, grants the permissions MainActivity asks for
     * and lets it bind its tracking service.
     */
    public static void server() throws Exception {
        Server.start(URI.create(CommonUrls.BASE_URL).getPort());
        MainScreen.leaveEarlierTests();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), TrackingServiceProducer.class),
                Robolectric.setupService(TrackingServiceProducer.class).onBind(null));
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        until(condition, 200);
    }

    static void until(BooleanSupplier condition, int tenths) throws InterruptedException {
        boolean holds = false;
        for (int i = 0; i < tenths && !(holds = condition.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(holds);
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Ends the activities a test started, so none of them hears the events of a later test. */
    public static void close() {
        for (ActivityController<?> controller : started) controller.close();
        started.clear();
    }

    /** The next activity the app starts, brought up. */
    public static Activity next() throws Exception {
        return start(nextIntent(200));
    }

    /** The next intent the app starts an activity with. */
    public static Intent nextIntent(int tenths) throws Exception {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, tenths);
        return intent[0];
    }

    /** The launcher activity, followed to the login screen once the start job is done. */
    public static Activity fromSplash() throws Exception {
        start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return start(nextIntent(600));
    }

    /** Signs in on the login tab, from the app's start; returns the main screen. */
    public static Activity signIn(String email, String password) throws Exception {
        Activity login = fromSplash();
        type(login, R.id.frg_login_login_ed, email);
        type(login, R.id.frg_login_password_ed, password);
        login.findViewById(R.id.frg_login_btn_sign_in).performClick();
        return next();
    }

    /** Delivers a link as the system does: to the activity whose manifest filter takes it. */
    public static Activity openLink(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClassName(app(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        return start(view);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String newEmail() {
        return "pilot" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Creates a confirmed account over plain HTTP. */
    public static String account(String password) throws Exception {
        String email = newEmail();
        post("api/account/create", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        post("api/account/confirmemail", "{\"code\":\"" + lastLink(email).split("code=")[1] + "\"}");
        return email;
    }

    /** The link of the latest mail to this address. */
    public static String lastLink(String to) {
        List<Server.Mail> mails = Server.outbox();
        for (int i = mails.size() - 1; i >= 0; i--) if (mails.get(i).to.equals(to)) return mails.get(i).link;
        return null;
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CommonUrls.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "AppKey test");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }
}
