package com.DradeNor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.DradeNor";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 3430;
    public static final String VERSION_NAME = "7.7.1 (3430)";

    public static final String FUEL_HOST = "mp";

    public static final String SHOP_HOST = "www";

    public static final String MOBILE_HOST = "mobile";

    public static final String API_HOST = "api";

    public static final Boolean IS_LIVE_SERVER = true;

    public static final String APPCENTER_APP_SECRET = "YOUR_APPCENTER_APP_SECRET";

    public static final String HOST = "fly";

    public static final String HOST_DEV = "";
}
