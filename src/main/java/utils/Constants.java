/*
 * Shared string keys and app-wide mutable values: intent actions for a foreground service,
 * preference keys for tracking state, a screen name, the User-Agent header and the lists of
 * storage volumes.
 */
package utils;

import java.util.ArrayList;

public class Constants {

    public static final String STARTFOREGROUND_ACTION = "com.DradeNor.action.startforeground";
    public static final String STOPFOREGROUND_ACTION = "com.DradeNor.action.stopforeground";
    public static final String BINDFOREGROUND_ACTION = "com.DradeNor.action.bindforeground";

    public static final String SP_TRACKING_AIRCRAFT_ID = "tracking_aircraft_id";
    public static final String SP_TRACKING_STATUS = "tracking_status";

    public static final String SCREENS_FLIGHTS_FRAGMENT_NAME = "flights";

    /** Completed with "/versionName(versionCode)" by MainActivity. */
    public static String HTTP_HEADER_USER_AGENT = "DradeNor Android";

    /** Storage volumes found by StorageOptions: mount points and their labels. */
    public static ArrayList<String> mMounts = new ArrayList<>();
    /**
     * Mutable and static, so its contents are shared by every reader in the process.
     */
    public static ArrayList<String> mLabels = new ArrayList<>();
}
