/*
 * Fetches the track for one flight plan, whose id is fixed at construction, through the
 * synchronous HTTP wrapper and passes it to EventBus subscribers. onExecuteRequest makes the
 * request, onHandleResponse does nothing with the result, and onJobStatusUpdate posts a
 * GetTrackForFPEvent only when it is given a non-null response, so updates without one reach no
 * subscriber.
 */
package apinew.jobs;

import apinew.HttpException403;
import apinew.events.GetTrackForFPEvent;
import apinew.events.RetrofitErrorEvent;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponseGetTrackForFP;

import com.birbit.android.jobqueue.Params;

import retrofit.RetrofitError;

import org.greenrobot.eventbus.EventBus;

public class GetTrackForFPJob extends AbstractCommunicationRRJob<ApiResponseGetTrackForFP> {

	public static final String TAG = GetTrackForFPJob.class.getSimpleName();
	public final long mFlightPlanId;

	public GetTrackForFPJob(long flightPlanId) {
		// requireNetwork holds the job until a connection exists. The class name used as group
		// makes these jobs run one at a time, and as tag lets them be found or cancelled together.
		super(TAG, new Params(PRIORITY_5).requireNetwork().groupBy(TAG).addTags(TAG));
		mFlightPlanId = flightPlanId;
	}

	@Override
	public ApiResponseGetTrackForFP onExecuteRequest() throws Exception {
		return HttpWrapper.httpGetTrackSync(mFlightPlanId);
	}

	@Override
	public void onHandleResponse(ApiResponseGetTrackForFP response) throws HttpException403 {
	}

	@Override
	public void onJobStatusUpdate(int status, ApiResponseGetTrackForFP response, String info) {
		if (response != null) {
			EventBus.getDefault().post(new GetTrackForFPEvent(response));
		}
	}

	/**
	 * Builds a failed response whose message and code come from the HTTP response when the error
	 * carries one, and also posts the raw error as a RetrofitErrorEvent.
	 */
	private ApiResponseGetTrackForFP processErrAnswer(RetrofitError e) {
		ApiResponseGetTrackForFP apiResp = new ApiResponseGetTrackForFP();
		apiResp.getStatus().setSuccess(false);
		if (e.getResponse() != null) {
			apiResp.getStatus().setMessage(e.getResponse().getReason());
		}
		if (e.getResponse() != null) {
			apiResp.getStatus().setCode(e.getResponse().getStatus());
		}
		EventBus.getDefault().post(new RetrofitErrorEvent(e));
		return apiResp;
	}

	private void processSuccessAnswer(ApiResponseGetTrackForFP resp) {
		resp.getStatus().setCode(200);
	}
}
