package apinew.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.DradeNor.database.Db;

import org.junit.Test;

import apinew.events.CrewListFinishedEvent;
import lorrevio.App;
import stubs.server.Server;

/**
 * A job refused with 403 refreshes the token, runs again and reports only that run
 * (the logout on a refused refresh is covered through the screens by LoginTokenJobTest).
 */
public class TokenRefreshTest extends JobTestBase {

    @Test
    public void expiredTokenIsRefreshedAndOnlyTheRepeatedRunReported() throws Exception {
        String expired = App.getRestClient().accessToken;
        Server.expireAccessTokens();
        // jobs of one group run one after the other: the second one's event comes after all of the first one's
        run(new CrewListJob(email));
        run(new CrewListJob(email));
        assertEquals(200, await(CrewListFinishedEvent.class).getApiResponseCrew().getStatus().getCode());
        assertEquals(200, await(CrewListFinishedEvent.class).getApiResponseCrew().getStatus().getCode());
        assertNotEquals(expired, App.getRestClient().accessToken);
        assertEquals(email, Db.getCrewSQL().getCrewList(email).get(0).getEmail());
    }
}
