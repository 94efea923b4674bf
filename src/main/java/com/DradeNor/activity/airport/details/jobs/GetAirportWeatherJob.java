/*
 * Requests weather for one airport URN, stores the first returned weather locally and posts
 * GetAirportWeatherEvent on the default EventBus. onExecuteRequest builds the request and calls
 * doWork. doWork checks the ping host and either calls the API or builds a response from the saved
 * weather. onHandleResponse saves the data or reports an error, and onJobStatusUpdate posts the
 * final status. When offline, both doWork and onJobStatusUpdate can post a no-internet event built
 * from the database.
 */
package com.DradeNor.activity.airport.details.jobs;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import apinew.HttpException403;
import apinew.jobs.AbstractCommunicationRRJob;
import apinew.model.weather.AirportWeather;
import apinew.model.weather.Weather;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiRequestAirportWeather;
import apinew.rest.model.ApiResponseAirportWeather;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import java.net.HttpURLConnection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;

/**
 * This class is used to make a remote call to get airport weather information.
 */
public class GetAirportWeatherJob extends AbstractCommunicationRRJob<ApiResponseAirportWeather> {

    public static final String TAG = GetAirportWeatherJob.class.getSimpleName();
    public final String mAirportUrn;

    public GetAirportWeatherJob(String airportUrn) {
        // Uses the same queue settings as the NOTAM job, but with this class's TAG, so weather
        // jobs run one at a time in their own group.
        super(TAG, new Params(5).groupBy(TAG).addTags(TAG));
        mAirportUrn = airportUrn;
    }

    /**
     * This method is used to make remote request.
     *
     * @param requestWeather {@link ApiRequestAirportWeather} it is POJO
     * @return {@link ApiResponseAirportWeather} airport weather information.
     */
    @NonNull
    private ApiResponseAirportWeather doWork(ApiRequestAirportWeather requestWeather) {

        // When offline, the returned response is filled with the saved weather for this URN and a
        // no-internet event is posted right away, so the screen can show saved data without
        // waiting for the status update.
        final boolean reachablePingHost = ConnectionDetector.isReachablePingHost();
        if (!reachablePingHost) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            Weather weather = Db.getAirportWeatherSQL().getWeather(mAirportUrn);
            ApiResponseAirportWeather response = new ApiResponseAirportWeather(weather);
            response.getStatus().setMessage("ping end point is not reachable");
            EventBus.getDefault().post(new GetAirportWeatherEvent(STATUS_NO_INTERNET, mAirportUrn, response, "ping end point is not reachable"));
            return response;
        }

        return HttpWrapper.httpGetAirportWeather(requestWeather);

    }

    @Override
    public ApiResponseAirportWeather onExecuteRequest() throws Exception {

        ApiRequestAirportWeather request = new ApiRequestAirportWeather(mAirportUrn);
        ApiResponseAirportWeather apiResponseAirportWeather = doWork(request);

        return apiResponseAirportWeather;
    }

    @Override
    public void onHandleResponse(ApiResponseAirportWeather weather) throws HttpException403 {
        // Saving needs both a success flag and code 200; an empty or null list does nothing.
        if (weather.getStatus().isSuccess() && weather.getStatus().getCode() == HttpURLConnection.HTTP_OK) {
            List<AirportWeather> airportsWeather = weather.getAirportsWeather();
            if (airportsWeather != null && airportsWeather.size() > 0) {
                AirportWeather data = airportsWeather.get(0);
                // An entry can come back with a success status but carry its own error text. In
                // that case nothing is saved, and the error text is posted with a null response.
                if (TextUtils.isEmpty(data.getError())) {
                    Db.getAirportWeatherSQL().saveWeather(mAirportUrn, data.getWeather());
                } else {
                    EventBus.getDefault().post(new GetAirportWeatherEvent(STATUS_ON_ERROR, mAirportUrn, null, data.getError()));
                }
            }
        } else {
            // A 403 is thrown so the caller can handle a forbidden response. Any other failure
            // only posts a generic error event.
            if (weather.getStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new HttpException403();
            } else {
                EventBus.getDefault().post(new GetAirportWeatherEvent(STATUS_ON_ERROR, mAirportUrn, null, "can't get Weather information"));
            }
        }
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseAirportWeather response, String errorMessage) {

        // For a no-internet status, the response passed in is ignored and a new one is built from
        // the database, so the event always carries saved weather. Every other status is forwarded
        // unchanged.
        if (status == STATUS_NO_INTERNET) {
            LogUtils.LOGD(TAG, "NO INTERNET CONNECTION");
            Weather weather = Db.getAirportWeatherSQL().getWeather(mAirportUrn);
            ApiResponseAirportWeather responseMW = new ApiResponseAirportWeather(weather);
            responseMW.getStatus().setMessage("ping end point is not reachable");
            EventBus.getDefault().post(new GetAirportWeatherEvent(STATUS_NO_INTERNET, mAirportUrn, responseMW, "ping end point is not reachable"));
        } else {
            EventBus.getDefault().post(new GetAirportWeatherEvent(status, mAirportUrn, response, errorMessage));

        }
    }

    /**
     * mResponse is null in the error events posted from onHandleResponse and holds saved weather
     * in the no-internet events.
     */
    public static final class GetAirportWeatherEvent {
        public final int mStatus;
        public final ApiResponseAirportWeather mResponse;
        public final String mAirportUrn;
        public final String mErrorMessage;

        public GetAirportWeatherEvent(int status, String airportUrn, ApiResponseAirportWeather response, String errorMessage) {
            mStatus = status;
            mAirportUrn = airportUrn;
            mResponse = response;
            mErrorMessage = errorMessage;
        }

        public String getAirportUrn() {
            return mAirportUrn;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public ApiResponseAirportWeather getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
