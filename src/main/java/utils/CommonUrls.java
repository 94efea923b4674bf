/*
 * Derives every address the app uses from one server base, as constants set when the class loads.
 * The setting is normalised to end in a slash, then REST endpoints hang directly off the base, and
 * web pages hang off per-host folders under its web path. Local folder paths stand apart and do
 * not depend on the setting. Because all values are static finals, the setting must be in place
 * before the class is first touched.
 */
package utils;

import com.DradeNor.BuildConfig;

import java.net.URI;

/**
 * Every server address of the app. All of them come from one setting, the system property
 * "server.url" (default: the stand-in server on this machine). Web pages sit under
 * BASE_URL + "web/" + the BuildConfig host name.
 */
public class CommonUrls {

    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8089/";
    /**
     * Read once at class load; a property set later is not seen by any constant here.
     */
    private static final String SERVER_URL = System.getProperty("server.url", DEFAULT_SERVER_URL);

    /**
     * A slash is added only when missing, so settings with and without a trailing slash give the
     * same base and every path below joins without a doubled or missing slash.
     */
    public static final String BASE_URL = SERVER_URL.endsWith("/") ? SERVER_URL : SERVER_URL + "/";
    public static final String BASE_HTTPS = BASE_URL.startsWith("https://") ? "https://" : "http://";
    /**
     * Only the host part, without scheme, port or path; URI.create throws on a setting that is not
     * a valid URI, which fails loading of this class, and getHost gives null when the setting has
     * no host.
     */
    public static final String MAIN_DOMAIN = URI.create(BASE_URL).getHost();
    public static final boolean use_live_server = BuildConfig.IS_LIVE_SERVER;

    private static final String WEB_URL = BASE_URL + "web/";
    /**
     * Each web area is WEB_URL plus a host name taken from the build and a slash, so the page
     * constants below append bare paths.
     */
    public static final String BASE_MOBILE_URL = WEB_URL + BuildConfig.MOBILE_HOST + "/";
    public static final String url_fly = WEB_URL + BuildConfig.HOST + "/";
    public static final String BASE_FUEL_URL = WEB_URL + BuildConfig.FUEL_HOST + "/";
    private static final String SHOP_URL = WEB_URL + BuildConfig.SHOP_HOST + "/";

    // REST (plain connections; Retrofit services add their own "/api/..." paths to BASE_URL)
    public static final String api_url_download_document = BASE_URL + "api/data/user/document/download";
    public static final String api_user_waypoints = BASE_URL + "api/data/user/waypoints";
    public static final String api_sid_star = BASE_URL + "api/data/sidstar";
    public static final String url_product_download = BASE_URL + "api/product/download";
    public static final String url_get_airport_documents = BASE_URL + "api/data/airport/documents";
    public static final String HTTP_URL_WEBHOOK = BASE_URL + "api/push/ack";
    public static final String APPCENTER_LOG_URL = BASE_URL + "api/appcenter";

    // Web pages
    public static final String remote_login = BASE_MOBILE_URL + "login";
    public static final String remote_login_fly = url_fly + "login";
    public static final String new_flights_url = BASE_MOBILE_URL + "flight/new";
    /**
     * The bracketed token stays in the string as plain text; it is not a String.format specifier,
     * unlike the %s in the order and airport addresses below.
     */
    public static final String edit_flight_plan_mobile = BASE_MOBILE_URL + "flight/edit?id=[flight_plan]";
    public static final String draft_flight_plan_mobile = BASE_MOBILE_URL + "flight/draft?id=[flight_plan]";
    public static final String edit_flight_plan_template_mobile = BASE_MOBILE_URL + "template/edit?id=[template_id]";
    public static final String open_aircraft = BASE_MOBILE_URL + "aircraft";
    public static final String open_fuel = BASE_FUEL_URL;
    /**
     * Meant for String.format with exactly one argument filling %s.
     */
    public static final String OPEN_ORDER_FUEL = BASE_FUEL_URL + "order/fuel/%s";
    public static final String OPEN_ORDER_HANDLING = BASE_FUEL_URL + "order/handling/%s";
    public static final String OPEN_AIRPORT = BASE_FUEL_URL + "airport/%s";
    /**
     * Ends with "code=", so the product code is appended straight after it.
     */
    public static final String get_product = SHOP_URL + "product?code=";
    public static final String remote_credits_products = SHOP_URL + "product?id=";
    public static final String terms = SHOP_URL + "terms";
    public static final String restorePasswordUrl = url_fly + "password/reset";
    public static final String sig_pdf_url = WEB_URL + "weather/sigwx/";
    public static final String pack_uk_1 = WEB_URL + "weather/uk/pack1.pdf";
    public static final String pack_uk_2 = WEB_URL + "weather/uk/pack2.pdf";
    public static final String pack_uk_3 = WEB_URL + "weather/uk/pack3.pdf";
    public static final String pack_usa_1 = WEB_URL + "weather/usa/pack1.pdf";
    public static final String pack_usa_2 = WEB_URL + "weather/usa/pack2.pdf";
    public static final String pack_usa_3 = WEB_URL + "weather/usa/pack3.pdf";
    public static final String MARKET_URL = WEB_URL + "market/details?id=" + BuildConfig.APPLICATION_ID;
    /**
     * Same string as MARKET_URL.
     */
    public static final String APPLICATION_MARKET_URL = MARKET_URL;
    /**
     * Built on the market scheme rather than the server base, so the server setting does not
     * change it.
     */
    public static final String UPDATE_MARKET_URL = "market://details?id=" + BuildConfig.APPLICATION_ID;

    // Local folders under Utils.getStorage()
    public static final String localPathMaps = "/dradenor/maps/";
    /**
     * Each path starts and ends with a slash, so it can be joined to a root without a trailing
     * slash and a file name by plain concatenation.
     */
    public static final String localPathPlates = "/dradenor/plates/";
    public static final String localPathDocs = "/dradenor/docs/";
    public static final String localPathBPDocs = "/dradenor/briefingpacks/";
    public static final String localPathExport = "/dradenor/export/";
}
