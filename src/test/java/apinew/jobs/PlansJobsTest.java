/*
 * Exercises the plan jobs against the local server and checks both their events and the local plan
 * table. Drafts are made through HttpWrapper's synchronous edit call and, where a job needs them,
 * also stored locally by draft. Each test runs a job and awaits its event, often filtered to
 * status 2. It then compares the local rows with what the server answers to direct HttpWrapper
 * calls. The ATS messages recorded by the server show which message a filing or cancel produced.
 */
package apinew.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;

import org.junit.Test;

import java.util.List;

import apinew.events.EditPlanFinishedEvent;
import apinew.events.FileFlightPlanFinishedEvent;
import apinew.events.GetPlansFinishedEvent;
import apinew.jobs.plans.AbstractPlansJob.Type;
import apinew.jobs.plans.GetPlanByIdJob;
import apinew.jobs.plans.GetRecentPlansJob;
import apinew.jobs.plans.SyncPlansAndGetRecentPlansJob;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiFileCNLRequest;
import apinew.rest.model.ApiFileFPLRequest;
import apinew.rest.model.ApiResponseFile;
import stubs.server.Server;

/** Plan jobs: save, sync, list, fetch by id, file, cancel and delete against the stand-in server. */
public class PlansJobsTest extends JobTestBase {

    /** Saves a draft through the app's own edit call and keeps it locally, returning its server id. */
    String draft() {
        // The plan as saved on the server, carrying its server id, is what goes into the local
        // table.
        PlanData saved = HttpWrapper.httpEditPlanSync(plan("LFPG")).getPlanEditData().getPlanData();
        Db.getFlightPlanSQL().insertOrUpdateFlightPlan(saved, email);
        return saved.getPlanId();
    }

    @Test
    public void editedAndOfflineDraftsAreSyncedAndDeletionsSent() throws Exception {
        run(new EditPlanJob(plan("LFPG"), false));
        EditPlanFinishedEvent edited = await(EditPlanFinishedEvent.class);
        assertEquals(200, edited.getApiResponsePlanEdit().getStatus().getCode());
        assertNull(edited.getApiResponsePlanEdit().getStatus().getWarnings());
        String gone = draft();
        // Marks this draft for deletion by its local primary key, so the sync must delete it both
        // on the server and here.
        Db.getFlightPlanSQL().markFlightForDelete(email, Db.getFlightPlanSQL().getFlightPlan(gone, email).getPk());
        // Stores an EGKK plan only locally, with no server id, as an offline draft the sync must
        // upload.
        Db.getFlightPlanSQL().insertOrUpdateFlightPlanWithPK(plan("EGKK"), email);

        run(new SyncPlansAndGetRecentPlansJob(email, PASSWORD, Type.DRAFTS, 20));
        List<PlanData> listed = await(GetPlansFinishedEvent.class, e -> e.getStatus() == 2).getApiResponsePlans().getPlanList();
        // Two drafts remain: the one saved by EditPlanJob and the uploaded EGKK one, while the
        // marked draft is gone.
        assertEquals(2, listed.size());
        assertTrue(listed.stream().anyMatch(p -> p.getAdes().equals("EGKK")));
        // No plans that exist only locally are left after the sync.
        assertTrue(Db.getFlightPlanSQL().getLocalSavedFlightPlans(email, false).isEmpty());
        assertNull(Db.getFlightPlanSQL().getFlightPlan(gone, email));
        // The server no longer knows the deleted draft.
        assertEquals(404, HttpWrapper.httpGetPlanById(gone).getStatus().getCode());
    }

    @Test
    public void filingActivatesThePlanAndCancelEndsIt() throws Exception {
        String id = draft();
        run(new FileJob(new ApiFileFPLRequest.FPLRequestBuilder(id).build()));
        assertTrue(await(FileFlightPlanFinishedEvent.class).getApiResponseFile().getStatus().isSuccess());
        assertEquals("active", Db.getFlightPlanSQL().getFlightPlan(id, email).getStatus());
        // The newest ATS message is last in the list and must be a flight plan message.
        assertTrue(Server.atsMessages().get(Server.atsMessages().size() - 1).startsWith("(FPL-"));

        // a filed plan can't be filed again: the failed status reaches the screen's event
        run(new FileJob(new ApiFileFPLRequest.FPLRequestBuilder(id).build()));
        ApiResponseFile again = await(FileFlightPlanFinishedEvent.class).getApiResponseFile();
        assertFalse(again.getStatus().isSuccess());
        // Filing an already active plan again gives 409, and the event still arrives carrying that
        // failed status.
        assertEquals(409, again.getStatus().getCode());

        run(new GetRecentPlansJob(email, PASSWORD, Type.ACTIVE, 20));
        // The filed plan must be the first active plan listed.
        assertEquals(id, await(GetPlansFinishedEvent.class, e -> e.getStatus() == 2).getApiResponsePlans().getPlanList().get(0).getPlanId());

        run(new FileJob(new ApiFileCNLRequest.CNLRequestBuilder(id).build()));
        assertTrue(await(FileFlightPlanFinishedEvent.class).getApiResponseFile().getStatus().isSuccess());
        // Cancelling sets the stage to cancelled, while the row stays until the next active list
        // arrives.
        assertEquals("cancelled", Db.getFlightPlanSQL().getFlightPlan(id, email).getStage());
        assertTrue(Server.atsMessages().get(Server.atsMessages().size() - 1).startsWith("(CNL-"));
        // an empty active list from the server removes the plans still active here
        run(new GetRecentPlansJob(email, PASSWORD, Type.ACTIVE, 20));
        await(GetPlansFinishedEvent.class, e -> e.getStatus() == 2);
        assertNull(Db.getFlightPlanSQL().getFlightPlan(id, email));
    }

    @Test
    public void planByIdIsStoredAndAnUnknownIdFails() throws Exception {
        String id = HttpWrapper.httpEditPlanSync(plan("LFPG")).getPlanEditData().getId();
        run(new GetPlanByIdJob(email, PASSWORD, id));
        await(GetPlanByIdJob.GetPlanByIdEvent.class, e -> e.getStatus() == 2);
        assertEquals("LFPG", Db.getFlightPlanSQL().getFlightPlan(id, email).getAdes());

        // Id 1 is unknown to the server, so the job ends with status 4 and a 404.
        run(new GetPlanByIdJob(email, PASSWORD, "1"));
        GetPlanByIdJob.GetPlanByIdEvent failed = await(GetPlanByIdJob.GetPlanByIdEvent.class, e -> e.getStatus() == 4);
        assertEquals(404, failed.getApiResponse().getStatus().getCode());
    }

    @Test
    public void deletedFlightIsGoneHereAndOnTheServer() throws Exception {
        String id = draft();
        // as the plans screen does: mark, then send the marked flights
        Db.getFlightPlanSQL().markFlightForDelete(email, Db.getFlightPlanSQL().getFlightPlan(id, email).getPk());
        // getDeletedFlights returns the marked rows, and the job sends them and removes them
        // locally.
        run(new DeleteFlightJob(Db.getFlightPlanSQL().getDeletedFlights(email)));
        assertTrue(await(DeleteFlightJob.ResultDeleteFlightEvent.class).getRespDelete().getStatus().isSuccess());
        assertNull(Db.getFlightPlanSQL().getFlightPlan(id, email));
        assertEquals(404, HttpWrapper.httpGetPlanById(id).getStatus().getCode());
    }
}
