/*
 * Builds a landed track directly in the local tracking tables, with a first point and a last point
 * an hour apart, then runs the track upload job and checks what follows. In the success case the
 * plan is filed first. The track then moves to ARCHIVE, its points are marked sent, the server
 * returns the same two points and the plan shows up in history. In the failure case the plan is
 * deleted on the server before the upload. The job then posts a RetrofitErrorEvent, and the track
 * stays LANDED with no point marked sent.
 */
package apinew.jobs;

import static com.DradeNor.activity.login.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.Track;
import com.DradeNor.database.model.TrackPointLocation;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import apinew.events.AircraftListFinishedEvent;
import apinew.events.GetTrackForFPEvent;
import apinew.events.GetPlansFinishedEvent;
import apinew.events.RetrofitErrorEvent;
import apinew.jobs.plans.AbstractPlansJob.Type;
import apinew.jobs.plans.GetRecentPlansJob;
import apinew.model.TrackPoint;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiFileFPLRequest;
import apinew.rest.model.ApiRequestPlanDelete;
import lorrevio.App;
import unnamed.TrackingServiceHelper;

/** A recorded flight: its points go to the server, the flight is closed and the track is read back. */
public class FlightTrackJobsTest extends JobTestBase {

    @Test
    public void landedTrackIsSentClosedAndReadBack() throws Exception {
        run(new AircraftListJob(email)); // the aircraft a track is recorded for comes from the stored list
        await(AircraftListFinishedEvent.class);
        String id = HttpWrapper.httpEditPlanSync(plan("LFPG")).getPlanEditData().getId();
        // The plan is filed before the track is sent; the failure test skips this step and deletes
        // the plan instead.
        assertTrue(HttpWrapper.httpFileSync(new ApiFileFPLRequest.FPLRequestBuilder(id).build()).getStatus().isSuccess());
        long now = System.currentTimeMillis();
        // The track refers to the plan by its numeric id, so the server id must parse as an int.
        long trackId = Db.getTrackingSQL().insertTrack(new Track(0, Integer.parseInt(id), 1, Track.STATUS.LANDED.getIndex(), now, 0,
                email, plan("LFPG").getAircraftId(), Track.OVERLAPPED_WITH_SERVER.NO_OVERLAPPED.getIndex()));
        // A timestamp of now minus 3600000 ms places this point one hour before the last one.
        Db.getTrackingSQL().insertTrackPoint(new TrackPointLocation(0, trackId, 51.47, -0.46, 100, now - 3600_000, false, true, false));
        Db.getTrackingSQL().insertTrackPoint(new TrackPointLocation(0, trackId, 49.01, 2.55, 400, now, false, false, true));

        run(new FlightTrackAddPointJob(Db.getTrackingSQL().getTrackByTrackId(trackId),
                Db.getTrackingSQL().getTrackPoints(trackId, false), new TrackingServiceHelper()));
        // Polls the track row every 100 ms, up to 200 times or about 20 seconds, until its status
        // becomes ARCHIVE.
        for (int i = 0; i < 200 && Db.getTrackingSQL().getTrackByTrackId(trackId).getStatus() != Track.STATUS.ARCHIVE.getIndex(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Track.STATUS.ARCHIVE.getIndex(), Db.getTrackingSQL().getTrackByTrackId(trackId).getStatus());
        assertTrue(Db.getTrackingSQL().getTrackPoints(trackId, false).get(0).isSent());

        run(new GetTrackForFPJob(Long.parseLong(id)));
        List<TrackPoint> points = await(GetTrackForFPEvent.class).getApiResponseGetTrack().getAndroidTrackData().getTrackPointList();
        assertEquals(2, points.size());
        // Latitude comes back as a float, so it is compared with a tolerance of 0.0001.
        assertEquals(51.47f, points.get(0).getLatitude(), 1e-4);

        // the closed flight is history now
        run(new GetRecentPlansJob(email, PASSWORD, Type.HISTORIC, 20));
        await(GetPlansFinishedEvent.class, e -> e.getStatus() == 2);
        // The filed and closed plan must now be listed among the stored historic flights.
        assertTrue(Db.getFlightsListSQL().getFlightsByType(Type.HISTORIC, email).stream().anyMatch(p -> id.equals(p.getPlId())));
    }

    @Test
    public void failedUploadKeepsThePointsUnsentAndTheFlightOpen() throws Exception {
        String id = HttpWrapper.httpEditPlanSync(plan("LFPG")).getPlanEditData().getId();
        long now = System.currentTimeMillis();
        long trackId = Db.getTrackingSQL().insertTrack(new Track(0, Integer.parseInt(id), 1, Track.STATUS.LANDED.getIndex(), now, 0,
                email, plan("LFPG").getAircraftId(), Track.OVERLAPPED_WITH_SERVER.NO_OVERLAPPED.getIndex()));
        Db.getTrackingSQL().insertTrackPoint(new TrackPointLocation(0, trackId, 51.47, -0.46, 100, now - 3600_000, false, true, false));
        Db.getTrackingSQL().insertTrackPoint(new TrackPointLocation(0, trackId, 49.01, 2.55, 400, now, false, false, true));
        // the plan was deleted on the portal meanwhile, so the server refuses the track
        assertTrue(HttpWrapper.httpDeletePlans(new ApiRequestPlanDelete(List.of(id))).getStatus().isSuccess());

        run(new FlightTrackAddPointJob(Db.getTrackingSQL().getTrackByTrackId(trackId),
                Db.getTrackingSQL().getTrackPoints(trackId, false), new TrackingServiceHelper()));
        // The failure shows up as an error event, but other jobs may still be queued, so the test
        // also waits for an empty queue before reading the database.
        await(RetrofitErrorEvent.class);
        // The queue count is read on a pool thread and joined, and until repeats the check until
        // no job remains.
        until(() -> CompletableFuture.supplyAsync(() -> App.getJobManager().count()).join() == 0);
        assertTrue("points marked sent though the upload failed", Db.getTrackingSQL().getTrackPoints(trackId, false).stream().noneMatch(TrackPointLocation::isSent));
        // The status stays LANDED rather than moving to ARCHIVE.
        assertEquals(Track.STATUS.LANDED.getIndex(), Db.getTrackingSQL().getTrackByTrackId(trackId).getStatus());
    }
}
