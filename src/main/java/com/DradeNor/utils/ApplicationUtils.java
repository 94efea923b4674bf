/*
 * Uses PackageManager to decide whether a package is installed and whether any activity can
 * resolve an intent, then combines both checks to open a URL in one specific app.
 * openFuelApplication reads the target package name from a string resource, builds an
 * ACTION_OPEN_URL intent that carries the URL as data, and starts it only when both checks pass.
 * Every method returns false on a null or empty argument instead of throwing.
 */
package com.DradeNor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.DradeNor.R;

import java.util.List;

import utils.LogUtils;

public class ApplicationUtils {
    public static final String TAG = ApplicationUtils.class.getSimpleName();

    /**
     * Custom action string that is matched against intent filters, so the receiving app has to
     * declare exactly this action.
     */
    public static final String ACTION_OPEN_URL = "ACTION_OPEN_URL";

    /*
     *  Checks for activity, that can handle intent
     */
    public static boolean canActivitiesHandleIntent(@NonNull Context context, Intent intent) {

        // A null context or intent returns false before the package manager is touched, even
        // though the context is annotated @NonNull.
        if(context == null || intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities whose filters include the default category,
        // which is the set an implicit startActivity resolves against.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;
        LogUtils.LOGD(TAG, "CanHandleIntent: " + isIntentSafe);

        return isIntentSafe;
    }

    public static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        if(context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // Called only for its exception: NameNotFoundException means the package is absent,
            // and the returned info is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            LogUtils.LOGD(TAG, "App Installed: " + packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LOGD(TAG, "App is not Installed: " + packageName);
            return false;
        }
    }

    public static boolean openFuelApplication(@NonNull Context context, @NonNull String url) {
        if(context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if(isAppInstalled(context, context.getString(R.string.fuel_application_pn))) {
            Intent intent = new Intent(ACTION_OPEN_URL);
            intent.setData(Uri.parse(url));
            // Both checks must pass before startActivity. If the app is installed but no activity
            // declares this action, startActivity would throw ActivityNotFoundException.
            if(ApplicationUtils.canActivitiesHandleIntent(context, intent)) {
                LogUtils.LOGD(TAG, "Opening Fuel app");
                context.startActivity(intent);
                return true;
            }
        }
        LogUtils.LOGD(TAG, "Can't open Fuel app");
        return false;
    }
}
