/*
 * Exercises HttpInterceptor against a local JDK HttpServer. A fresh RestClient is put into App's
 * private static sRestClient by reflection, so each test sets the token the interceptor reads. The
 * /api/x handler records each request's Authorization and X-API-Version headers in seen. It
 * answers 403 to any token but "new" and switches the stored token to "new" when it refuses.
 * prepare is tested directly, and the other tests send real calls through call.
 */
package apinew.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import apinew.HttpInterceptorHolder;
import lorrevio.App;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Headers added to API calls, and what a 403 does, against a JDK HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class HttpInterceptorTest {
    private HttpServer server;
    private RestClient restClient;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        restClient = new RestClient();
        // Reflection replaces App's static client so tests control accessToken without a login.
        Field f = App.class.getDeclaredField("sRestClient");
        f.setAccessible(true);
        f.set(null, restClient);
        // Port 0 lets the system choose a free port; call reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/x", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            seen.add(auth + "|" + ex.getRequestHeaders().getFirst("X-API-Version"));
            // the old token is refused; meanwhile another thread stored a fresh one
            int code = "Bearer new".equals(auth) ? 200 : 403;
            // The token is changed before the 403 is sent, so a retry finds a newer token than the
            // one that was refused.
            if (code == 403) restClient.accessToken = "new";
            ex.sendResponseHeaders(code, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The login flag lives on a singleton, so it is cleared after each test.
        HttpInterceptorHolder.getInstance().setLoginInProgress(false);
    }

    private Response call(Request.Builder b) throws Exception {
        // A new client is built for each call, with only the interceptor under test.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpInterceptor()).build();
        return client.newCall(b.url("http://127.0.0.1:" + server.getAddress().getPort() + "/api/x").build()).execute();
    }

    @Test
    public void addsBearerAndDefaultVersionButKeepsOwnHeaders() {
        Request plain = HttpInterceptor.prepare(new Request.Builder().url("http://h/").build(), "t");
        assertEquals("Bearer t", plain.header("Authorization"));
        assertEquals("1.1", plain.header("X-API-Version"));
        Request own = HttpInterceptor.prepare(new Request.Builder().url("http://h/")
                .header("Authorization", "AppKey k").header("X-API-Version", "1.4").build(), "t");
        assertEquals("AppKey k", own.header("Authorization"));
        assertEquals("1.4", own.header("X-API-Version"));
        // An empty token adds no Authorization header at all.
        assertNull(HttpInterceptor.prepare(new Request.Builder().url("http://h/").build(), "").header("Authorization"));
    }

    @Test
    public void forbiddenIsRetriedOnceWithTheNewerToken() throws Exception {
        restClient.accessToken = "old";
        try (Response r = call(new Request.Builder())) {
            assertEquals(200, r.code());
        }
        // Exactly two requests reach the server: the refused one with "old" and a single retry
        // with "new", both with the default version 1.1.
        assertEquals(List.of("Bearer old|1.1", "Bearer new|1.1"), seen);
        // The call also records a server date in App.
        assertNotNull(App.getLastSavedServerDate());
    }

    @Test
    public void forbiddenWithUnchangedTokenGoesToTheCallerWhileARefreshRuns() throws Exception {
        restClient.accessToken = "new";
        // With a login in progress and the token unchanged since the request, the 403 is expected
        // to reach the caller after a single request.
        HttpInterceptorHolder.getInstance().setLoginInProgress(true);
        // The handler is replaced by one that refuses every request and records only the
        // Authorization header.
        server.removeContext("/api/x");
        server.createContext("/api/x", ex -> {
            seen.add(ex.getRequestHeaders().getFirst("Authorization"));
            ex.sendResponseHeaders(403, -1);
            ex.close();
        });
        try (Response r = call(new Request.Builder().header("X-API-Version", "1.3"))) {
            assertEquals(403, r.code());
        }
        assertEquals(List.of("Bearer new"), seen);
    }
}
