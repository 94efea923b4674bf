/*
 * Loads the log points for one flight plan, using points already stored locally unless a forced
 * fetch is requested. Server points are merged with the actual values kept on the device.
 * onExecuteRequest returns either a response built from the database or the server reply. On a 200
 * code, onHandleResponse copies actual fuel, actual time and remark from matching local points
 * onto the server points and refreshes the stored list. onJobStatusUpdate then re-reads the
 * database and posts FlightLogEvent. Points are matched by a key built from their view type.
 */
package apinew.jobs;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import apinew.HttpException403;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiFlightLogRequestById;
import apinew.rest.model.ApiFlightLogResponse;

import com.DradeNor.activity.flightlog.FlightLogUtils;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.flightLog.FlightLogPoint;
import com.birbit.android.jobqueue.Params;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;

public class FlightLogJob extends BaseCommunicationRRJob<ApiFlightLogResponse> {
    public static String TAG = FlightLogJob.class.getSimpleName();

    public final int mFlightPlanId;
    /**
     * When true, the stored points are ignored and the server is always asked.
     */
    public final boolean mIsForceFetch;

    public FlightLogJob(int flightPlanId) {
        this(flightPlanId, false);
    }

    public FlightLogJob(int flightPlanId, boolean isForceFetch) {
        super(TAG, new Params(PRIORITY_5).groupBy(TAG).addTags(TAG));
        this.mFlightPlanId = flightPlanId;
        this.mIsForceFetch = isForceFetch;
    }

    /**
     * Linear search that returns the first point in the list whose key equals the unsaved point's
     * key, or null if none matches.
     */
    private FlightLogPoint getLocalPoint(FlightLogPoint unsavedPoint, List<FlightLogPoint> list) {

        String uniqueId = getUniqueId(unsavedPoint);
        for (int i = 0; i < list.size(); i++) {
            FlightLogPoint point = list.get(i);
            if (TextUtils.equals(uniqueId, getUniqueId(point))) {
                return point;
            }
        }

        return null;
    }

    /**
     * Builds a matching key by joining the identifying fields for the point's view type, then
     * upper-casing it. For example, a code-and-name point named Alpha with the formatted code k1
     * gets the key ALPHAK1, so a differing letter case still matches.
     */
    private String getUniqueId(@NonNull FlightLogPoint point) {
        if (point == null) {
            return "";
        }

        String uniqueId = "";
        switch (FlightLogUtils.getItemViewType(point)){
            case FlightLogUtils.ITEM_TYPE_CODE_NAME:
                uniqueId = point.getName() + FlightLogUtils.getFormattedCodeStr(point);
                break;
            case FlightLogUtils.ITEM_TYPE_CODE_LOCATION:
                uniqueId = FlightLogUtils.getFormattedCodeStr(point) + FlightLogUtils.getFormattedLocationStr(point);
                break;
            case FlightLogUtils.ITEM_TYPE_NAME_LOCATION:
                uniqueId = point.getName() + FlightLogUtils.getFormattedLocationStr(point);
                break;
            case FlightLogUtils.ITEM_TYPE_CODE_STAY_INFO:
                uniqueId = point.getCode();
                break;
        }

        // A view type not listed leaves the key empty, so two such points match each other.
        return uniqueId.toUpperCase();
    }

    private ApiFlightLogResponse httpFlightLog() {
        if (!ConnectionDetector.isReachablePingHost()) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            ApiFlightLogResponse apiFlightLogResponse = new ApiFlightLogResponse();
            apiFlightLogResponse.getStatus().setMessage("ping end point is not reachable");
            // The ping-failure path posts its error event directly, with a null point list.
            EventBus.getDefault().post(new FlightLogEvent(STATUS_ON_ERROR, null, "ping end point is not reachable"));
            return apiFlightLogResponse;
        } else {
            return HttpWrapper.httpFlightLog(new ApiFlightLogRequestById(mFlightPlanId));
        }
    }

    private ApiFlightLogResponse loadFlightLog() {
        ApiFlightLogResponse response = null;

        if (!mIsForceFetch) {
            List<FlightLogPoint> points = Db.getFlightLogSQL().getFlightLogPoints(mFlightPlanId);

            // A non-empty local list is returned as a successful response without a network call;
            // an empty or null list falls through to the server.
            if (points != null && points.size() > 0) {
                // The locally built response sets only the success flag, not the status code that
                // onHandleResponse checks.
                response = new ApiFlightLogResponse();
                response.getStatus().setSuccess(true);
                response.setPointList(points);
            } else {
                response = httpFlightLog();
            }
        } else {
            response = httpFlightLog();
        }

        return response;
    }

    @Override
    public ApiFlightLogResponse onExecuteRequest() throws Exception {
        return loadFlightLog();
    }

    @Override
    public void onHandleResponse(ApiFlightLogResponse response) throws HttpException403 {

        //save to db
        if (response != null) {
            if (response.getStatus().getCode() == HTTP_CODE_200) {
                List<FlightLogPoint> localPoints = Db.getFlightLogSQL().getFlightLogPoints(mFlightPlanId);
                List<FlightLogPoint> pointList = response.getPointList();

                // Each server point takes the actual values of its first local match. Removing the
                // matched local point lets it fill at most one server point, so points with
                // duplicate keys pair up in order.
                for (int i = 0; i < pointList.size(); i++) {
                    FlightLogPoint point = pointList.get(i);
                    FlightLogPoint localPoint = getLocalPoint(point, localPoints);

                    if (localPoint != null) {
                        point.setActualFuelRemaining(localPoint.getActualFuelRemaining());
                        point.setActualTimeAtWaypoint(localPoint.getActualTimeAtWaypoint());
                        point.setRemark(localPoint.getRemark());
                        localPoints.remove(localPoint);
                    }
                }

                // Only the merged server list is written; local points with no server match are
                // not passed on.
                Db.getFlightLogSQL().refreshFlightLogPoints(pointList, mFlightPlanId);
            } else if (response.getStatus().getCode() == HTTP_CODE_403) {
                throw new HttpException403();
            }
        }
    }


    @Override
    public void onJobStatusUpdate(int status, ApiFlightLogResponse apiResponse, String errorMsg) {
        // Reads the database rather than apiResponse, so subscribers get the stored list whatever
        // the status.
        List<FlightLogPoint> pointList = Db.getFlightLogSQL().getFlightLogPoints(mFlightPlanId);
        EventBus.getDefault().post(new FlightLogEvent(status, pointList, errorMsg));
    }


    /**
     * Carries the job status, the stored points and an error message to subscribers.
     */
    public static class FlightLogEvent {
        public final int mStatus;
        public final List<FlightLogPoint> mPointList;
        public final String mErrorMessage;

        public FlightLogEvent(int status, List<FlightLogPoint> pointList, String errorMessage) {
            this.mStatus = status;
            this.mPointList = pointList;
            this.mErrorMessage = errorMessage;
        }

        public int getStatus() {
            return mStatus;
        }

        public List<FlightLogPoint> getPointList() {
            return mPointList;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }
    }

}
