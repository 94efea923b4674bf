/*
 * Static wrappers that pass a tag and message to the matching android.util.Log level, plus a flag
 * that follows the build type.
 */
package utils;

import android.util.Log;

import com.DradeNor.BuildConfig;

/** Logging through android.util.Log; a null message is logged as "null". */
public class LogUtils {

    /**
     * True only in debug builds, since BuildConfig.DEBUG is set per build type.
     */
    public static final boolean LOG_RETROFIT_ENABLE = BuildConfig.DEBUG;

    public static void LOGD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Error level, with the throwable's stack trace appended by Log.e.
     */
    public static void LOGET(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
