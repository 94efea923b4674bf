/*
 * Checks that BaronRestAPI signs weather tile requests by rebuilding the expected signature
 * independently with the JDK's HmacSHA1 over "key:ts" and comparing it with the sig query
 * parameter. The second test creates an instance before it calls the static signRequest.
 */
package apinew.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utils.CommonUrls;

/** Weather request signing: ts and an HMAC-SHA1 of "key:ts" under the secret. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class BaronRestAPITest {

    @Test
    public void radarRequestIsSignedAndPointsAtTheServerSetting() throws Exception {
        String url = new BaronRestAPI("k1", "s1").createRequestRadar();
        assertTrue(url, url.startsWith(CommonUrls.BASE_URL + "baron/k1/meta/tiles/product-instances/C09-0x0374-0/Standard-Mercator?sig="));

        // ts is taken as everything after "&ts=", so it must be the last parameter. sig lies
        // between "?sig=" and "&ts="; the offsets 4 and 5 skip the markers themselves.
        String ts = url.substring(url.indexOf("&ts=") + 4);
        String sig = url.substring(url.indexOf("?sig=") + 5, url.indexOf("&ts="));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("s1".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The URL-safe Base64 alphabet without padding gives a signature that can stand in a query
        // string unescaped.
        String expected = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(mac.doFinal(("k1:" + ts).getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, sig);
    }

    @Test
    public void signRequestAppendsToAnExistingQuery() {
        // The instance is created and discarded before the static call below.
        new BaronRestAPI("k1", "s1");
        String url = BaronRestAPI.signRequest("http://h/t/1/2/3.png?a=b");
        assertTrue(url, url.startsWith("http://h/t/1/2/3.png?a=b&sig="));
    }
}
