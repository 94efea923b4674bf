/*
 * Builds the app-wide singletons in onCreate and exposes them through static getters, which return
 * null until onCreate has run. The order matters: the context is set first, because the REST
 * client reads the saved tokens through it. Then follow the Dagger components, three job queues,
 * the REST client, the feature manager with its two sources, App Center analytics and OneSignal
 * push. The class also supplies WorkManager's configuration and holds the latest server date for
 * any thread.
 */
package lorrevio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.DradeNor.BuildConfig;
import com.DradeNor.OneSignalManager;
import com.DradeNor.activity.main.RegionUtils;
import com.DradeNor.features.manager.FeatureListHolder;
import com.DradeNor.features.manager.FeatureManager;
import com.DradeNor.features.manager.FeatureManagerImpl;
import com.DradeNor.features.manager.sources.FeatureSources;
import com.DradeNor.features.manager.sources.briefingonly.BriefingOnlySource;
import com.DradeNor.features.manager.sources.product.ProductSource;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.onesignal.OneSignal;

import java.util.Date;

import apinew.JobManagerRR;
import apinew.rest.RestClient;
import lorrevio.di.component.AirportsComponent;
import lorrevio.di.component.DaggerAirportsComponent;
import lorrevio.di.component.DaggerAppComponent;
import lorrevio.di.component.DaggerGlobeComponent;
import lorrevio.di.component.GlobeComponent;
import utils.CommonUrls;
import utils.UserInfo;

/**
 * The application: holds the job managers, the REST client, the feature manager, the push manager
 * and the Dagger components the screens use.
 */
public class App extends Application implements Configuration.Provider {

    private static Context sAppContext;
    private static JobManagerRR sJobManager;
    private static JobManagerRR sImportantJobManager;
    private static JobManagerRR sFlightsJobManager;
    private static RestClient sRestClient;
    private static FeatureManager sFeatureManager;
    private static OneSignalManager sOneSignalManager;
    private static AirportsComponent sAirportsComponent;
    private static GlobeComponent sGlobeComponent;
    /**
     * Volatile, so a date set on a network thread is seen by readers on other threads without a
     * lock.
     */
    private static volatile Date sLastSavedServerDate;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();

        // The app component is built with this application and used only to inject it; the
        // component itself is not kept.
        DaggerAppComponent.builder().application(this).build().inject(this);
        sAirportsComponent = DaggerAirportsComponent.create();
        sGlobeComponent = DaggerGlobeComponent.create();

        // Separate queues with distinct ids let general, important and flight jobs run apart.
        // Consumer limits are 1–3, 1–2 and 1–4.
        sJobManager = createJobManager("jobs", 1, 3);
        sImportantJobManager = createJobManager("important_jobs", 1, 2);
        sFlightsJobManager = createJobManager("flights_jobs", 1, 4);

        // Must come after sAppContext is set, because createRestClient reads preferences through
        // it.
        sRestClient = createRestClient();

        // Each source is registered under its own fixed id from FeatureSources.
        sFeatureManager = new FeatureManagerImpl(new FeatureListHolder());
        sFeatureManager.addSource(FeatureSources.FEATURE_PRODUCT_SOURCE_ID, new ProductSource());
        sFeatureManager.addSource(FeatureSources.FEATURE_BRIEFING_ONLY_SOURCE_ID, new BriefingOnlySource());

        // The log URL is set before start, so analytics go to that endpoint from the first event.
        AppCenter.setLogUrl(CommonUrls.APPCENTER_LOG_URL);
        AppCenter.start(this, BuildConfig.APPCENTER_APP_SECRET, Analytics.class);

        // The OneSignal builder is wrapped first; push setup happens only in initialize.
        sOneSignalManager = new OneSignalManager(OneSignal.startInit(this));
        sOneSignalManager.initialize();
    }

    private JobManagerRR createJobManager(String id, int minConsumers, int maxConsumers) {
        // The job queue's Configuration is fully qualified because the imported Configuration is
        // WorkManager's. A load factor of 3 adds a consumer for each three waiting jobs, up to the
        // maximum. Extra consumers stop after 120 idle seconds.
        return new JobManagerRR(new com.birbit.android.jobqueue.config.Configuration.Builder(this)
                .id(id)
                .minConsumerCount(minConsumers)
                .maxConsumerCount(maxConsumers)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build());
    }

    /** A client carrying the tokens UserInfo stored at the last login. */
    private static RestClient createRestClient() {
        // Missing tokens fall back to UserInfo.DEFAULT_STRING_VALUE, so a client is built even
        // before any login.
        SharedPreferences prefs = sAppContext.getSharedPreferences(UserInfo.PREFERENCE_NAME, Context.MODE_PRIVATE);
        RestClient restClient = new RestClient();
        restClient.setAccessToken(prefs.getString(UserInfo.KEY_STRING_ACCESS_TOKEN, UserInfo.DEFAULT_STRING_VALUE));
        restClient.setRefreshToken(prefs.getString(UserInfo.KEY_STRING_REFRESH_TOKEN, UserInfo.DEFAULT_STRING_VALUE));
        return restClient;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager gets its default settings through Configuration.Provider.
        return new Configuration.Builder().build();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static JobManagerRR getJobManager() {
        return sJobManager;
    }

    public static JobManagerRR getImportantJobManager() {
        return sImportantJobManager;
    }

    public static JobManagerRR getFlightsJobManager() {
        return sFlightsJobManager;
    }

    public static RestClient getRestClient() {
        return sRestClient;
    }

    public static FeatureManager getFeatureManager() {
        return sFeatureManager;
    }

    public static OneSignalManager getOneSignalManager() {
        return sOneSignalManager;
    }

    public static AirportsComponent getAirportsComponent() {
        return sAirportsComponent;
    }

    public static GlobeComponent getGlobeComponent() {
        return sGlobeComponent;
    }

    /** The Date header of the latest server response, or null before the first one. */
    public static Date getLastSavedServerDate() {
        return sLastSavedServerDate;
    }

    public static void setLastSavedServerDate(Date serverDate) {
        sLastSavedServerDate = serverDate;
    }

    /**
     * Keeps the detected region; every region is served from CommonUrls.BASE_URL, so the REST
     * client stays as it is. Returns whether a region was applied.
     */
    public static boolean checkRestClient(String country, String lang) {
        // A null or empty country saves nothing and returns false.
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        // Stores the country code, e.g. "DE", as the detected region; the REST client is left
        // untouched.
        RegionUtils.Companion.saveDetectedRegionCode(sAppContext, country);
        return true;
    }
}
