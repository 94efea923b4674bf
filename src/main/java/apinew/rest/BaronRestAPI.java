package apinew.rest;

import android.util.Base64;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.parser.JSONParser;

import utils.CommonUrls;

/**
 * Weather-tile service requests. A request is signed by appending ts (epoch seconds) and sig, the
 * unpadded URL-safe Base64 HMAC-SHA1 of "key:ts" under the secret. The host comes from CommonUrls.
 */
public class BaronRestAPI {

    public static final String HOST = CommonUrls.BASE_URL + "baron";
    public static final String PRODUCT_RADAR = "C09-0x0374-0";
    public static final String PRODUCT_LIGHTNING = "lightning-heatmap-global";
    public static final String CONFIGURATION = "Standard-Mercator";
    public static final int TIMEOUT_MILLIS = 15000;

    /**
     * Static because signRequest is static: the last constructed instance sets them.
     */
    public static String sKey;
    public static String sSecret;

    public BaronRestAPI(String key, String secret) {
        sKey = key;
        sSecret = secret;
    }

    public String createRequestRadar() {
        return signRequest(productInstancesUrl(PRODUCT_RADAR));
    }

    public String createRequestLightning() {
        return signRequest(productInstancesUrl(PRODUCT_LIGHTNING));
    }

    public static String productInstancesUrl(String product) {
        return HOST + "/" + sKey + "/meta/tiles/product-instances/" + product + "/" + CONFIGURATION;
    }

    /**
     * GETs the signed URL and returns the parsed JSON (a JSONArray of {"time": ...} for the
     * product-instance requests). A non-2xx answer throws.
     */
    public Object getJSONBasic(String request) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            final int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IllegalStateException("HTTP " + code + " for " + request);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    public static String signRequest(String url) {
        final String ts = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(String.valueOf(sSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            final byte[] raw = mac.doFinal((sKey + ":" + ts).getBytes(StandardCharsets.UTF_8));
            final String sig = Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return url + (url.contains("?") ? "&" : "?") + "sig=" + sig + "&ts=" + ts;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
