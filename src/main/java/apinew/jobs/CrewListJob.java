/*
 * Fetches the crew list from the server as a queued job and, on a 200 reply, replaces the stored
 * crew with the returned list, saved under the email given at construction. The queue runs
 * onExecuteRequest for the HTTP call and onHandleResponse to save the result. onJobStatusUpdate
 * posts a CrewListFinishedEvent whenever a response object exists, whatever the status.
 */
package apinew.jobs;

import androidx.annotation.Nullable;

import apinew.HttpException403;
import apinew.events.CrewListFinishedEvent;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponseCrew;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.Crew;
import com.birbit.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//get crew list job
public class CrewListJob extends AbstractCommunicationRRJob<ApiResponseCrew> {
    public static final String TAG = CrewListJob.class.getSimpleName();
    public final String userEmail;

    public CrewListJob(String userEmail) {
        // requireNetwork makes the queue hold the job until a connection exists; the group and tag
        // both use TAG.
        super(TAG, new Params(PRIORITY_10).requireNetwork().groupBy(TAG).addTags(TAG));
        this.userEmail = userEmail;
    }

    @Nullable
    private ApiResponseCrew httpGetCrew() throws IOException {
        return HttpWrapper.httpCrewSync();
    }

    @Override
    public ApiResponseCrew onExecuteRequest() throws Exception {
        return httpGetCrew();
    }

    @Override
    public void onHandleResponse(ApiResponseCrew response) throws HttpException403 {
        if (response.getStatus().getCode() == HTTP_CODE_200) {
            List<Crew> crewList = response.getCrewList();
            // Clear runs first, then the insert; swapping the two would wipe the list that was
            // just written.
            Db.getCrewSQL().clearCrew();
            Db.getCrewSQL().insertCrewList(crewList, userEmail);
        } else if (response.getStatus().getCode() == HTTP_CODE_403) {
            // A 403 is raised as an exception, and any other code saves nothing.
            throw new HttpException403();
        }
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseCrew apiResponse, String errorMsg) {
        if (apiResponse != null) {
            EventBus.getDefault().post(new CrewListFinishedEvent(apiResponse));
        }
    }

}
