/*
 * Runs account-related jobs on the job manager for a freshly signed-in user and checks both the
 * event each job posts and what it leaves in the local database. Each test starts a job with run,
 * blocks in await for that job's event, then reads the matching Db table. The filing-addresses
 * test also drives the server's web login and address form directly, and it switches the account
 * to paid between two runs of the same job.
 */
package apinew.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.aircraft.Aircraft;

import org.junit.Test;

import java.util.List;

import apinew.events.AircraftListFinishedEvent;
import apinew.events.CrewListFinishedEvent;
import apinew.model.AccDetailsToUserData;
import apinew.rest.HttpWrapper;
import stubs.server.Server;
import utils.UserInfo;

/** Aircraft, crew, subscription, filing addresses and ping jobs against the stand-in server. */
public class AccountJobsTest extends JobTestBase {

    @Test
    public void aircraftAndCrewListsAreStoredForTheUser() throws Exception {
        run(new AircraftListJob(email));
        Aircraft served = await(AircraftListFinishedEvent.class).getApiResponseAircrafts().getAircraftList().get(0);
        // The check relies on the first aircraft served and the first one stored being the same
        // aircraft.
        Aircraft stored = Db.getAircraftSQL().getAircraftList(email).get(0);
        assertEquals(served.getAircraftId(), stored.getAircraftId());
        assertEquals("C172", stored.getIcaoType());
        assertEquals("N0110", stored.getCruiseSpeed());

        run(new CrewListJob(email));
        assertEquals(200, await(CrewListFinishedEvent.class).getApiResponseCrew().getStatus().getCode());
        assertEquals(email, Db.getCrewSQL().getCrewList(email).get(0).getEmail());
    }

    @Test
    public void unpaidAccountHoldsOnlyTheExpiredFreeMembership() throws Exception {
        run(new AccountSubscriptionJob());
        AccountSubscriptionJob.SubscriptionsEvent event = await(AccountSubscriptionJob.SubscriptionsEvent.class);
        assertEquals("1", event.getUserMembership().getProductId());
        // Expiry is in seconds and server time in milliseconds, so expiry is scaled by 1000; for
        // example an expiry of 100 becomes 100000 ms and must not exceed the server time.
        assertTrue(Long.parseLong(event.getUserMembership().getExpires()) * 1000 <= event.getServerDateTime());
        assertEquals("99000", UserInfo.getInstance().getPackageId());
        assertNotNull(Db.getSubcriptionsSQL().getSubscriptionByProductId("1"));
        assertNull(Db.getSubcriptionsSQL().getSubscriptionByProductId("10"));
    }

    @Test
    public void filingAddressesComeOnlyWithTheirProduct() throws Exception {
        Db.getUserSQL().loginUser(AccDetailsToUserData.Companion.copy(HttpWrapper.httpGetAccountDetailsFull().getData()));
        String userId = Db.getUserSQL().getUserId(email);
        // The session cookie is the name=value pair before the first semicolon of Set-Cookie, and
        // it is sent back as a Cookie header to save the addresses.
        String sid = post("web/fly/login", "application/x-www-form-urlencoded", "login=" + email + "&password=" + PASSWORD)
                .getHeaderField("Set-Cookie").split(";")[0];
        post("web/fly/addressing", "application/x-www-form-urlencoded", "addresses=EGLLZPZX+EGTTZQZX", "Cookie", sid);

        run(new LoadFilingAddressesJob());
        // Before payment the job reports no addresses and stores none, even though the server
        // holds two.
        assertEquals(List.of(), await(LoadFilingAddressesJob.LoadFilingAddressesEvent.class).getAddresses());
        assertArrayEquals(new String[0], Db.getFilingAddressesSQL().getFilingAddresses(userId));

        // Once the account is marked paid with package 99021, the same job returns and stores both
        // addresses in the order they were saved.
        Server.markPaid(email, "99021");
        run(new LoadFilingAddressesJob());
        assertEquals(List.of("EGLLZPZX", "EGTTZQZX"), await(LoadFilingAddressesJob.LoadFilingAddressesEvent.class).getAddresses());
        assertArrayEquals(new String[]{"EGLLZPZX", "EGTTZQZX"}, Db.getFilingAddressesSQL().getFilingAddresses(userId));
    }

    @Test
    public void pingAnswersSuccess() throws Exception {
        run(new PingJob());
        assertTrue(await(PingJob.PingEvent.class).getResponse().getStatus().isSuccess());
    }
}
