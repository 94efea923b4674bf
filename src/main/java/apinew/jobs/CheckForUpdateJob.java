/*
 * Checks whether the app store lists a newer release. onRun downloads the store page with Jsoup,
 * takes a version name and a version code from its text with a regex, and compares them with the
 * version written into the code. The version code is tried first; the dotted version name decides
 * only when the code is empty or not greater. A newer release posts CheckVersionResultEvent with
 * the store's version text, and any download or parse failure ends as no update.
 */
package apinew.jobs;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

import org.greenrobot.eventbus.EventBus;

import utils.CommonUrls;
import utils.LogUtils;

public class CheckForUpdateJob extends Job {
    public static final String SINGLE_INSTANCE_ID = CheckForUpdateJob.class.getSimpleName();
    public static final String TAG = CheckForUpdateJob.class.getSimpleName();
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0" +
                                             " Mobile Safari/537.36";
    public static final String REFERRER = "http://www.google.com";
    /**
     * Milliseconds passed to Jsoup's timeout.
     */
    public static final int TIMEOUT_CONNECTION = 30000; // 30 seconds
    /**
     * Matches text such as "7.6.4 (1013)": three numbers separated by single characters, then
     * whitespace, then a number in parentheses. Group 2 is the number inside the parentheses.
     */
    public static final String APP_VERSION_REGEX = "(\\d+.\\d+.\\d+\\s)[(](\\d+)[)]";

    public static class CheckVersionResultEvent {
        public final String mMarketVersion;

        public CheckVersionResultEvent(final String marketVersion) {
            mMarketVersion = marketVersion;
        }

        public String getVersion() {
            return mMarketVersion;
        }
    }

    public CheckForUpdateJob() {
        // Priority 5 with a single-instance id, so at most one check is queued; no network
        // requirement is declared.
        super(new Params(5)
            .addTags(TAG)
            .singleInstanceBy(SINGLE_INSTANCE_ID));
    }


    @NonNull
    public int[] convertVersionName(@NonNull final String versionName) {
        // Starts as 0.0.0, so a name that does not have exactly three parts compares as the lowest
        // version.
        int[] versionNumbers = {0, 0, 0};

        // Convert versionName to array and check for length to guard again Array out of bounds exception
        try {
            String[] spitted = versionName.split("\\.");
            // Parts are written in order, so a part that fails to parse keeps the ones before it:
            // "7.x.4" gives [7, 0, 0], while "7.6" gives [0, 0, 0].
            if (spitted.length == 3) {
                versionNumbers[0] = Integer.parseInt(spitted[0]);
                versionNumbers[1] = Integer.parseInt(spitted[1]);
                versionNumbers[2] = Integer.parseInt(spitted[2]);
            }

        } catch (Exception e) {
            /*ignore*/
        }
        return versionNumbers;
    }

    public Pair<String, String> getAppVersionOnMarket() {
        // Both values stay empty when the page cannot be read or nothing matches, which onRun
        // treats as no update.
        String appVersionCode = "";
        String appVersionName = "";
        try {
            final String content = Jsoup.connect(CommonUrls.MARKET_URL)
                .timeout(TIMEOUT_CONNECTION)
                .userAgent(USER_AGENT)
                .referrer(REFERRER).get().text();

            final Pattern pattern = Pattern.compile(APP_VERSION_REGEX);
            final Matcher matcher = pattern.matcher(content);

            if (matcher.find()) {
                // Group 0 is the whole match, code included: "7.6.4 (1013)" gives the name "7.6.4
                // (1013)" and the code "1013".
                appVersionName = matcher.group(0);
                appVersionCode = matcher.group(2);
            }
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "Can't get app version from the market: " + e.getMessage());
        }
        return new Pair<>(appVersionName, appVersionCode);
    }

    public boolean markerHasNewestVersion(@Nullable final String deviceVersion, @NonNull final String marketVersion) {
        // A null, empty or dot-less device version falls back to 0.0.0, so any market version that
        // parses counts as newer.
        String safeDeviceVersion = "0.0.0";
        if (!TextUtils.isEmpty(deviceVersion) && deviceVersion.contains(".")) {
            safeDeviceVersion = deviceVersion;
        }
        // converts marketVersion ("7.6.4 (1013)") to "7.6.4"
        int markerVersionEnd = marketVersion.indexOf("(");
        String parsedMarketVersion = marketVersion;
        if (markerVersionEnd >= 0) {
            parsedMarketVersion = marketVersion.substring(0, markerVersionEnd).trim();
        }

        int[] currentVerArray = convertVersionName(safeDeviceVersion);
        int[] marketVerArray = convertVersionName(parsedMarketVersion);

        boolean hasNewestVersion = false;
        // Compares major, minor and patch in turn and stops at the first difference: device 7.7.1
        // against market "7.8.0 (3500)" gives 7 = 7, then 8 > 7, so the result is true.
        for (int i = 0; i < marketVerArray.length; i++) {
            if (marketVerArray[i] > currentVerArray[i]) {
                return true;
            }
            if (marketVerArray[i] < currentVerArray[i]) {
                return false;
            }
        }
        // if versions are equals - of course, market's version is not newest
        return hasNewestVersion;
    }
    /**
     * Overload for the numeric version code; an empty or non-numeric code counts as not newer.
     */
    private boolean markerHasNewestVersion(@Nullable final String marketVersionCode, final int deviceVersionCode) {
        if (TextUtils.isEmpty(marketVersionCode)) {
            return false;
        }
        try {
            int marketVersionNumber = Integer.parseInt(marketVersionCode);
            return marketVersionNumber > deviceVersionCode;
        } catch (NumberFormatException ignore) {
            return false;
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        final Pair<String, String> pair = getAppVersionOnMarket();
        final String marketVersion = pair.first;
        final String marketVersionCode = pair.second;
        LogUtils.LOGD(TAG, "Version on the market: " + marketVersion);
        LogUtils.LOGD(TAG, "Version on the device: 7.7.1 (3430) (3430)");

        // With code "3431", which beats 3430, the event is posted. Code "3430" falls through to
        // the name check against 7.7.1. If the download failed, both values are empty and ""
        // parses as 0.0.0, so nothing is posted.
        if (!TextUtils.isEmpty(marketVersionCode)
            && markerHasNewestVersion(marketVersionCode, 3430)) {
            EventBus.getDefault().post(new CheckVersionResultEvent(marketVersion));
            LogUtils.LOGD(TAG, "A new version is available based on VersionCode");
        } else if (markerHasNewestVersion("7.7.1", marketVersion)) {
            EventBus.getDefault().post(new CheckVersionResultEvent(marketVersion));
            LogUtils.LOGD(TAG, "A new version is available based on VersionName");
        } else {
            LogUtils.LOGD(TAG, "No new version on the Market");
        }
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull final Throwable throwable, final int runCount, final int maxRunCount) {
        return null;
    }

    @Override
    public void onCancel(final int cancelReason, @Nullable final Throwable throwable) {

    }
}
