/*
 * Checks token refresh end to end through the sign-in screens. After a normal sign-in and an idle
 * queue, the server expires all access tokens. An account-details job must then succeed with a new
 * token that is also saved in UserInfo, and no activity may be started. Next the tokens are
 * expired again and the refresh token replaced, and the same job must open LoginActivity and clear
 * the stored email.
 */
package apinew.jobs;

import static com.DradeNor.activity.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.DradeNor.activity.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.DradeNor.activity.login.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import lorrevio.App;
import stubs.server.Server;
import utils.UserInfo;

/** An expired access token is refreshed and the request repeated; a refused refresh ends the session. */
@RunWith(RobolectricTestRunner.class)
public class LoginTokenJobTest {
    /**
     * Holds the status of every account-details event; it is written from EventBus threads and
     * read by until, so it is a copy-on-write list.
     */
    final List<Integer> details = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(GetAccountDetailsJob.GetAccountDetailsEvent event) {
        details.add(event.getStatus());
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        Screens.close();
    }

    /** Waits until the job queue is empty: the sign-in's jobs and the token refresh have ended. */
    static void settled() throws InterruptedException {
        until(() -> CompletableFuture.supplyAsync(() -> App.getJobManager().count()).join() == 0);
    }

    @Test
    public void expiredTokenIsRefreshedOrTheUserLoggedOut() throws Exception {
        server();
        String email = account("secret1");
        signIn(email, "secret1");
        settled();
        // Registered only after sign-in settles, so account-details events from the sign-in are
        // not recorded.
        EventBus.getDefault().register(this);
        String token = App.getRestClient().accessToken;

        Server.expireAccessTokens();
        App.getJobManager().addJobInBackground(new GetAccountDetailsJob());
        // Status 2 is the success the job must reach after its token is refreshed.
        until(() -> details.contains(2));
        settled();
        // A new access token must be in use after the refresh, and it must match the one saved in
        // UserInfo.
        assertNotEquals(token, App.getRestClient().accessToken);
        assertEquals(App.getRestClient().accessToken, UserInfo.getInstance().getAccessToken());
        assertNull(shadowOf(app()).peekNextStartedActivity());

        Server.expireAccessTokens();
        // An unknown refresh token makes the refresh fail, which is the case under test.
        App.getRestClient().setRefreshToken("revoked");
        App.getJobManager().addJobInBackground(new GetAccountDetailsJob());
        assertEquals(LoginActivity.class.getName(), nextIntent(200).getComponent().getClassName());
        assertEquals("", UserInfo.getInstance().getEmail());
    }
}
