package com.DradeNor.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import com.DradeNor.R;
import com.DradeNor.activity.chart.ChartListManagerImpl;
import com.DradeNor.activity.data.core.DataUpdateManagerImpl;
import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.DownloadManagerImpl;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.features.manager.FeatureManagerImpl;
import com.DradeNor.files.MoveFilesManager;
import com.DradeNor.location.RRLocationManager;
import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.main.menu.MenuFragment;
import com.DradeNor.activity.splash.SplashActivity;
import com.DradeNor.library.preferences.SharedPreferencesManager;

import com.birbit.android.jobqueue.JobManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import apinew.HttpInterceptorHolder;
import apinew.jobs.LoginJob;
import dialogs.TrialDialogFragment;
import lorrevio.App;
import services.TrackingServiceProducer;
import stubs.server.Server;
import utils.CommonUrls;
import utils.ConnectionChangeReceiver;
import utils.UserInfo;

/** Signs a new stand-in account in through the app's login, then starts the app as the launcher does until MainActivity is up. */
public final class MainScreen {
    public static StandInAccount account;
    public static ActivityController<MainActivity> controller;
    static final List<JobManager> running = new ArrayList<>();

    public static MainActivity start() throws Exception {
        return start(new String[0]);
    }

    /** With paid products (SKUs, given through the stand-in's test switch) the account owns them before the app starts. */
    public static MainActivity start(String... paidSkus) throws Exception {
        leaveEarlierTests();
        Server.start(URI.create(CommonUrls.BASE_URL).getPort());
        account = new StandInAccount();
        if (paidSkus.length > 0) {
            Server.markPaid(account.email, paidSkus);
            LoginJob login = new LoginJob(account.email, account.password, false);
            login.onHandleResponse(login.doLogin());
        }
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the bound tracking service and hands its binder to MainActivity
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackingServiceProducer.class),
                Robolectric.buildService(TrackingServiceProducer.class).create().get().onBind(new Intent()));
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) throw new AssertionError("started " + next);
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        running.addAll(Arrays.asList(App.getJobManager(), App.getImportantJobManager(), App.getFlightsJobManager()));
        return main;
    }

    /**
     * Earlier tests' app stays in this process (surefire reuses the JVM): its activities on the event bus (a 403 of
     * this test's jobs would log them out, wiping this test's user), its job queues and download tasks, and the
     * process singletons bound to its application, above all Db, still open on its database. Drops them, as a new
     * process would start.
     */
    public static void leaveEarlierTests() {
        // only this app's own subscribers (made in App.onCreate) stay: an earlier list presenter would refetch forever
        List<Object> own = new ArrayList<>(((FeatureManagerImpl) App.getFeatureManager()).mSources.values());
        own.add(App.getOneSignalManager());
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object s : new ArrayList<>(subscribers.keySet())) if (!own.contains(s)) EventBus.getDefault().unregister(s);
        running.forEach(JobManager::stop);
        running.clear();
        AbstractDownloadService.sRunningTasks.values().forEach(t -> { t.second.stop(); t.first.cancel(true); });
        AbstractDownloadService.sRunningTasks.clear();
        DownloadManagerImpl downloads = (DownloadManagerImpl) DownloadManagerImpl.DownloadManagerHolder.INSTANCE;
        if (downloads.mSaveStateThread != null) downloads.mSaveStateThread.quitSafely();
        downloads.mApplicationContext = null;
        Db.resetDbHelper();
        ((DataUpdateManagerImpl) DataUpdateManagerImpl.DataUpdateManagerWrapper.INSTANCE).mApplicationContext = null;
        DataUpdateManagerImpl.mFetchDataUpdateJobId = DataUpdateManagerImpl.FETCH_JOB_NONE_ID;
        ChartListManagerImpl.ChartListManagerWrapper.INSTANCE.mApplicationContext = null;
        MoveFilesManager.MoveFilesManagerHolder.INSTANCE.mApplicationContext = null;
        SharedPreferencesManager.PreferenceManagerHolder.INSTANCE.mApplicationContext = null;
        ReflectionHelpers.setStaticField(ConnectionChangeReceiver.class, "sReceiver", null);
        ReflectionHelpers.setStaticField(RRLocationManager.class, "sInstance", null);
        UserInfo.mInstance = null;
        HttpInterceptorHolder.instance = null;
        TrialDialogFragment.trialDialogFragment = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // file roots of the earlier app
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (at most 20 s). */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** Answers the system's permission dialog that asks for the permission, as the user would; returns the names asked. */
    public static String[] answerPermissions(Activity activity, String permission, boolean grant) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            String[] names = i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (names == null || !Arrays.asList(names).contains(permission)) continue;
            int[] results = new int[names.length];
            if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
            else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            shadowOf(activity).receiveResult(i, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            return names;
        }
        throw new AssertionError("no permission request for " + permission);
    }

    public static MenuFragment menu(MainActivity main) {
        return (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_menu_frg);
    }
}
