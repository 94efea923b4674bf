/*
 * Runs the airport detail jobs for a signed-in user and checks their events and stored rows. A job
 * can post several events of one type, and await with a status predicate skips to the one wanted.
 * The tests treat 2 as stored, 4 as failed with a message and 5 as answered offline from the
 * store. The last step switches Robolectric's ConnectivityManager to a disconnected network, so
 * the weather job must fall back to the row saved by the first run.
 */
package apinew.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.DradeNor.activity.airport.details.jobs.GetAirportDocsJob;
import com.DradeNor.activity.airport.details.jobs.GetAirportNotamsJob;
import com.DradeNor.activity.airport.details.jobs.GetAirportWeatherJob;
import com.DradeNor.database.Db;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** NOTAMs, weather and plate list of an airport from the stand-in server's data file. */
public class AirportJobsTest extends JobTestBase {

    @Test
    public void notamsAndPlatesAreStoredForTheAirport() throws Exception {
        run(new GetAirportNotamsJob("EGLL"));
        // Events of this type with any other status are skipped until one with status 2 arrives.
        GetAirportNotamsJob.GetAirportNotamsEvent notams = await(GetAirportNotamsJob.GetAirportNotamsEvent.class, e -> e.getStatus() == 2);
        assertEquals("A1234/24", notams.getResponse().getAirportNotams().get(0).getNotams().get(0).getNotamId());
        assertTrue(Db.getAirportNotamsSQL().getNotams("EGLL").stream().anyMatch(n -> n.getItemE().startsWith("CRANE")));

        run(new GetAirportDocsJob(email, "EGLL"));
        assertEquals(2, await(GetAirportDocsJob.GetAirportDocsEvent.class, e -> e.getStatus() != 0).getStatus());
        // Only the first four characters of the file name are checked, and they must be the
        // airport code.
        assertEquals("EGLL", Db.getAirportDocsSQL().getDocuments(email, "EGLL").get(0).getOrigFileName().substring(0, 4));
    }

    @Test
    public void weatherIsStoredAndServedFromTheStoreWhenOffline() throws Exception {
        run(new GetAirportWeatherJob("EGLL"));
        assertEquals(2, await(GetAirportWeatherJob.GetAirportWeatherEvent.class, e -> e.getStatus() != 0).getStatus());
        assertTrue(Db.getAirportWeatherSQL().getWeather("EGLL").getMetarRaw().startsWith("EGLL "));

        // an airport the server has no report for
        run(new GetAirportWeatherJob("ZZZZ"));
        GetAirportWeatherJob.GetAirportWeatherEvent failed = await(GetAirportWeatherJob.GetAirportWeatherEvent.class, e -> e.getStatus() == 4);
        assertEquals("No weather for airport ZZZZ", failed.getErrorMessage());
        // The failed code leaves no stored row.
        assertNull(Db.getAirportWeatherSQL().getWeather("ZZZZ"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is marked disconnected for the rest of this test, so the job that
        // follows sees no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        run(new GetAirportWeatherJob("EGLL"));
        GetAirportWeatherJob.GetAirportWeatherEvent offline = await(GetAirportWeatherJob.GetAirportWeatherEvent.class, e -> e.getStatus() == 5);
        // The offline answer carries the EGLL METAR saved by the first run.
        assertTrue(offline.getResponse().getAirportsWeather().get(0).getWeather().getMetarRaw().startsWith("EGLL "));
    }
}
