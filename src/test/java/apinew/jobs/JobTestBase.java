/*
 * Common setup for job tests under Robolectric. Before each test it starts the test server on the
 * port of CommonUrls.BASE_URL, creates an account with a unique email, confirms it through the
 * link in the server's outbox, logs in and stores the credentials in UserInfo. The test instance
 * then subscribes to EventBus and queues every event it receives. run hands a job to the app's job
 * manager, and await pulls the matching event from that queue. Teardown unregisters from EventBus
 * and resets the database helper.
 */
package apinew.jobs;

import static org.junit.Assert.assertTrue;
import com.DradeNor.activity.main.MainScreen;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.birbit.android.jobqueue.Job;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import apinew.HttpInterceptorHolder;
import apinew.rest.HttpWrapper;
import lorrevio.App;
import stubs.server.Server;
import utils.CommonUrls;
import utils.UserInfo;

/** Jobs run on the app's job manager against the stand-in server, signed in to a fresh confirmed account. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    static final String JSON = "application/json", PASSWORD = "secret1";
    /**
     * Filled from EventBus delivery threads and drained by await on the test thread, which is why
     * it is a thread-safe blocking queue.
     */
    final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    String email;

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void signIn() throws Exception {
        Server.start(URI.create(CommonUrls.BASE_URL).getPort());
        MainScreen.leaveEarlierTests();
        // Clears a login-in-progress flag on the shared interceptor singleton that an earlier test
        // may have left set.
        HttpInterceptorHolder.getInstance().setLoginInProgress(false);
        // nanoTime makes each test's address unique, so accounts created by earlier tests on the
        // same server never clash.
        email = "u" + System.nanoTime() + "@example.com";
        post("api/account/create", JSON, "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}", "Authorization", "AppKey " + LoginJob.appKey);
        // Takes the last mail sent to this address in case the outbox holds several; the next line
        // reads the code after "code=", so a link ending in ?code=abc gives abc.
        String link = Server.outbox().stream().filter(m -> m.to.equals(email)).reduce((a, b) -> b).get().link;
        post("api/account/confirmemail", JSON, "{\"code\":\"" + link.substring(link.indexOf("code=") + 5) + "\"}");
        assertTrue(LoginJob.Companion.httpLoginSync(email, PASSWORD, LoginJob.appKey).getStatus().isSuccess());
        UserInfo.getInstance().setEmail(email);
        UserInfo.getInstance().setPasswd(PASSWORD);
        // Registration comes after sign-in, so await sees only events posted after setup.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Db.resetDbHelper();
    }

    /** A valid VFR plan for tomorrow in the account's own aircraft. */
    PlanData plan(String ades) {
        // Date of flight is tomorrow in UTC, written as six yyMMdd digits, so the plan never lies
        // in the past.
        String dof = LocalDate.now(ZoneOffset.UTC).plusDays(1).format(DateTimeFormatter.ofPattern("yyMMdd"));
        // Uses the first aircraft the server lists for this account.
        String aircraft = HttpWrapper.httpAircraftsSync().getAircraftList().get(0).getAircraftId();
        return PlanData.gson.fromJson("{aircraft_id:" + aircraft + ",adep:EGLL,ades:" + ades + ",route:DCT,dof:'" + dof
                + "',eobt:'1200',speed:N0110,fl:A045,rules:V,flight_type:G,status:draft,label:'',field18:{},field19:{}}", PlanData.class);
    }

    static HttpURLConnection post(String path, String type, String body, String... headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(CommonUrls.BASE_URL + path).openConnection();
        // Redirects are not followed, so callers read this response's own headers, such as the
        // login Set-Cookie.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Extra headers arrive as name, value pairs; an unpaired trailing name is ignored.
        for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and waits for the reply before the
        // connection is returned.
        c.getResponseCode();
        return c;
    }

    static void run(Job job) {
        App.getJobManager().addJobInBackground(job);
    }

    /** The next posted event of this type that passes the test, waiting up to 20 s. */
    <T> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
        // One 20-second deadline covers all polls. Events of another type, or ones that fail the
        // predicate, are taken off the queue and dropped, so a later await cannot see them.
        long end = System.currentTimeMillis() + 20_000;
        for (Object e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.isInstance(e) && test.test(type.cast(e))) return type.cast(e);
        }
        // A null from poll means the deadline passed with no match.
        throw new AssertionError("no " + type.getSimpleName());
    }

    <T> T await(Class<T> type) throws InterruptedException {
        return await(type, e -> true);
    }
}
