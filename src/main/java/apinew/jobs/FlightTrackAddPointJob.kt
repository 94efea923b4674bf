/*
 * Uploads a batch of recorded track locations for one flight to the server. After a successful
 * upload it marks them as sent and closes the flight. onExecuteRequest converts the database
 * points into API points and sends them tagged with a fixed source name. On success,
 * onHandleResponse updates the sent status and hands the track to
 * TrackingServiceHelper.closeFlight. On failure nothing changes locally.
 */
package apinew.jobs

import apinew.rest.HttpWrapper
import apinew.rest.model.ApiRequestFlightTrackAddPoint
import apinew.rest.model.ApiResponse
import apinew.rest.model.TrackPoint

import com.DradeNor.database.Db
import com.DradeNor.database.model.Track
import com.DradeNor.database.model.TrackPointLocation
import com.birbit.android.jobqueue.Params

import java.util.ArrayList
import java.util.Date

import unnamed.TrackingServiceHelper

import utils.LogUtils

class FlightTrackAddPointJob(val track: Track, val points: List<TrackPointLocation>, val trackingUtils: TrackingServiceHelper) : AbstractCommunicationRRJob<ApiResponse>(TAG, Params(3).requireNetwork().groupBy(FlightTrackAddPointJob.TAG).addTags(FlightTrackAddPointJob.TAG)) {

    companion object {
        val TAG = FlightTrackAddPointJob::class.java.simpleName
        /**
         * This string is sent as the source of every upload.
         */
        const val SOURCE = "Android Skyplanner"

        /**
         * Timestamps are formatted from epoch milliseconds with
         * TrackPointLocation.SIMPLE_DATE_FORMAT. Altitude is truncated by toInt, so 1234.9 becomes
         * 1234. The order of the points is kept.
         */
        @JvmStatic
        fun convertPoints(points: List<TrackPointLocation>): List<TrackPoint> =
                points.mapTo(ArrayList<TrackPoint>()) { TrackPoint(it.lat, it.lon, TrackPointLocation.SIMPLE_DATE_FORMAT.format(Date(it.dateTime)), it.altitude.toInt()) }
    }

    override fun onExecuteRequest(): ApiResponse? {
        val srcPoints = convertPoints(points)
        // The flight id is sent as a string.
        return HttpWrapper.httpFlightTrackAddPoint(ApiRequestFlightTrackAddPoint(SOURCE, track.flightId.toString(), srcPoints))
    }

    override fun onJobStatusUpdate(status: Int, response: ApiResponse?, errorMessage: String?) {
    }

    override fun onHandleResponse(response: ApiResponse?) {
        // A null response, status or success flag is treated as failure.
        val status = response?.status?.success ?: false
        // Points are marked sent and the flight is closed only when the server reports success.
        if (!status) {
            return
        }
        Db.getTrackingSQL().updateTrackPointsSentStatus(points)

        // The landed point is read here only so it can be logged.
        val trackPointLanded = Db.getTrackingSQL().getTrackPointLanded(track.trackId)
        LogUtils.LOGD(TAG, "FlightTrackAddPointJob to srv apiResponse is success, track point: $trackPointLanded")
        trackingUtils.closeFlight(track)
    }
}
