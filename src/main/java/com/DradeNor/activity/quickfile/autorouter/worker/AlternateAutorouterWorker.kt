/*
 * Runs as a WorkManager job that asks a server-side autorouter for routes from a departure airport
 * to an alternate, and returns one chosen route string. doWork reads the input Data written by
 * createInputData and starts the job through HttpWrapper.planAutoroute. It hands the job id to
 * getRouteToAlternateResult, which polls job results until enough routes arrive, the job stops
 * running or the worker is stopped. pickRouteToAlternate parses each candidate and keeps the one
 * nearest the mean distance. Every path returns Result.success, with an empty route marking no
 * result, and autorouterJobId is shared with onStopped so a stopped worker can abort the server
 * job.
 */
package com.DradeNor.activity.quickfile.autorouter.worker

import lorrevio.App

import android.content.Context

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import apinew.rest.HttpWrapper
import apinew.rest.model.ApiJobResultsAutorouterResponse
import apinew.rest.model.ApiJobResultsRequest
import apinew.rest.model.ApiRequestAutorouter
import apinew.rest.service.ApiService2

import com.DradeNor.database.Db
import com.DradeNor.routeparser.RouteParserImpl
import com.DradeNor.routeparser.creators.AirportRoutePartCreator.Companion.toAirportPart

import unnamed.RouteParser

import kotlin.math.abs

class AlternateAutorouterWorker(context: Context, private val workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    private var lastCallTimestamp: Long = 0L
    private val routeParser = RouteParserImpl()
    /**
     * Empty until a job id arrives. onStopped sends an abort only when this is non-empty, so it is
     * set before polling begins.
     */
    private var autorouterJobId: String = ""

    private fun getRouteToAlternateResult(
        jobId: String?,
        isFirstAlternate: Boolean,
        departure: String,
        alternate: String
    ): Result {
        // There is no job to poll, so the alternate is reported with an empty route.
        if (jobId.isNullOrEmpty()) {
            return Result.success(createOutputData(isFirstAlternate, alternate, ""))
        }
        autorouterJobId = jobId
        // Results accumulate across polls, so routes from earlier calls count toward
        // MIN_ALTERNATE_ROUTE_COUNT.
        val autorouterResponse = arrayListOf<ApiJobResultsAutorouterResponse>()
        var jobStatus: String
        do {
            lastCallTimestamp = System.currentTimeMillis()
            // Completed is the default, so a null body or a null status ends the loop after this
            // pass instead of polling again.
            jobStatus = ApiService2.ApiJobStatus.Completed.statusLabel
            val response = try {
                App.getRestClient().apiService2
                    .jobResults(ApiJobResultsRequest(autorouterJobId))?.execute()
            } catch (e: Exception) {
                // Any exception from the request ends the work with an empty route rather than a
                // failure Result.
                return Result.success(createOutputData(isFirstAlternate, alternate, ""))
            }
            val jobResults = response?.body()
            if (jobResults != null) {
                jobStatus = jobResults.data?.status ?: ApiService2.ApiJobStatus.Completed.statusLabel
                val resultAutorouter = jobResults.data?.results ?: listOf()
                autorouterResponse.addAll(resultAutorouter)
            }
            // Once three or more routes have been collected, the server job is aborted and the
            // pick is made from all collected routes.
            if (autorouterResponse.size >= MIN_ALTERNATE_ROUTE_COUNT) {
                App.getRestClient().apiService2
                    .jobAbort(ApiJobResultsRequest(autorouterJobId))?.execute()
                return Result.success(
                    createOutputData(
                        isFirstAlternate,
                        alternate,
                        pickRouteToAlternate(departure, alternate, autorouterResponse)
                    )
                )
            }
            // Failed with an error message returns at once. Failed without a message falls to the
            // loop condition, which also exits because the status is not Running.
            if (jobStatus == ApiService2.ApiJobStatus.Failed.statusLabel) {
                val errorMessage = jobResults?.data?.errorMsg.orEmpty()
                if (errorMessage.isNotEmpty()) {
                    return Result.success(createOutputData(isFirstAlternate, alternate, ""))
                }
            }
            // WorkManager sets isStopped on cancellation. It is checked after each poll, so
            // cancellation takes effect within one cycle.
            if (isStopped) {
                return Result.success(createOutputData(isFirstAlternate, alternate, ""))
            }
            // lastCallTimestamp is set at the top of this same iteration, so a call that took
            // under 2 s is followed by a full 2000 ms sleep. For example, a 300 ms call gives
            // about 2.3 s between calls, and slower calls are repeated immediately.
            if ((System.currentTimeMillis() - lastCallTimestamp) < 2000) {
                Thread.sleep(2000)
            }
        } while (jobStatus == ApiService2.ApiJobStatus.Running.statusLabel)
        // The job ended with fewer than three routes. Those routes are discarded and an empty
        // route is returned.
        return Result.success(createOutputData(isFirstAlternate, alternate, ""))
    }

    private fun pickRouteToAlternate(
        departure: String,
        alternate: String,
        autorouterResults: List<ApiJobResultsAutorouterResponse>
    ): String {
        // The flight rule is read straight from input data, so fromCode receives null if the key
        // is absent.
        val flightRule = RouteParser.FlightRuleType.fromCode(workerParameters.inputData.getString("KEY_INPUT_FLIGHT_RULE"))
        // An ICAO code not found in the airport database gives a null part, which is passed to
        // parseRoute as is.
        val startPart = Db.getAirports().getAirportByICAO(departure)?.let { toAirportPart(it) }
        val destinationPart = Db.getAirports().getAirportByICAO(alternate)?.let { toAirportPart(it) }
        val autoroutedResults = autorouterResults.map {
            val fullRoute = routeParser.parseRoute(startPart, destinationPart, flightRule, it.route)
            DistanceToRoute(fullRoute.distance, fullRoute.routeString)
        }
        // Choose the route whose distance is closest to the average distance
        val centralDistance = autoroutedResults.map { it.distance }.sum() / autoroutedResults.size
        // On a tie, minByOrNull keeps the first result in list order.
        val bestResultCorrespondingToDistance = autoroutedResults.minByOrNull { abs(centralDistance - it.distance) }
        return bestResultCorrespondingToDistance?.route.orEmpty()
    }

    /**
     * STAR may be empty, but every other route input must be non-empty. The flight rule is not
     * checked here.
     */
    override fun doWork(): Result {
        val departure = workerParameters.inputData.getString("KEY_INPUT_DEPARTURE")
        val destination = workerParameters.inputData.getString("KEY_INPUT_DESTINATION")
        val star = workerParameters.inputData.getString("KEY_INPUT_STAR").orEmpty()
        val aircraftId = workerParameters.inputData.getString("KEY_INPUT_AIRCRAFT_ID")
        val dateOfFlight = workerParameters.inputData.getString("KEY_INPUT_DOF")
        val estimatedOffBlockTime = workerParameters.inputData.getString("KEY_INPUT_EOBT")
        val maxAltitude = workerParameters.inputData.getString("KEY_INPUT_FLIGHT_LEVEL")
        val speed = workerParameters.inputData.getString("KEY_INPUT_SPEED")
        // Defaults to true when absent, so the output then goes to the first-alternate keys.
        val isFirstAlternate = workerParameters.inputData.getBoolean("KEY_INPUT_IS_FIRST_ALTERNATE", true)
        if (!departure.isNullOrEmpty() &&
            !destination.isNullOrEmpty() &&
            !aircraftId.isNullOrEmpty() &&
            !dateOfFlight.isNullOrEmpty() &&
            !estimatedOffBlockTime.isNullOrEmpty() &&
            !maxAltitude.isNullOrEmpty() &&
            !speed.isNullOrEmpty()
        ) {
            // The request carries no SID, field 18, avoid or via entries. The final false is
            // passed positionally.
            val jobResponse = HttpWrapper.planAutoroute(
                ApiRequestAutorouter(
                    adep = departure,
                    ades = destination,
                    sid = "",
                    star = star,
                    aircraftId = aircraftId,
                    dof = dateOfFlight,
                    eobt = estimatedOffBlockTime,
                    fl = maxAltitude,
                    speed = speed,
                    field18 = "",
                    avoid = listOf(),
                    via = listOf(),
                    false
                )
            )

            // A failed request or a missing job id falls through to the empty-route result at the
            // end.
            if (jobResponse.status.isSuccess() && !jobResponse.jobId.isNullOrEmpty()) {
                return getRouteToAlternateResult(jobResponse.jobId, isFirstAlternate, departure, destination)
            }
        } else {
            // destination may be the null that failed the check, hence orEmpty.
            return Result.success(createOutputData(isFirstAlternate, destination.orEmpty(), ""))
        }

        return Result.success(createOutputData(isFirstAlternate, destination.orEmpty(), ""))
    }

    /**
     * Uses the last stored job id; nothing is sent if no job was started.
     */
    override fun onStopped() {
        if (autorouterJobId.isEmpty()) {
            return
        }
        // Any exception is swallowed, so stopping never throws from here.
        try {
            App.getRestClient().apiService2
                .jobAbort(ApiJobResultsRequest(autorouterJobId))?.execute()
        } catch (e: Exception) {
            // The abort is best effort; the worker is already stopping.
        }
    }

    companion object {
        /**
         * Number of collected routes at which polling stops and a route is picked.
         */
        private const val MIN_ALTERNATE_ROUTE_COUNT = 3

        /**
         * With isFirstAlternate, the KEY_INPUT_ALT_1 and KEY_INPUT_ALT_1_ROUTE keys are written;
         * otherwise the ALT_2 pair is. routeToAlternate is empty on every path where no route was
         * picked.
         */
        private fun createOutputData(isFirstAlternate: Boolean, alternate: String, routeToAlternate: String): Data {
            return androidx.work.Data.Builder()
                .putString(
                    if (isFirstAlternate) "KEY_INPUT_ALT_1" else "KEY_INPUT_ALT_2", alternate
                )
                .putString(
                    if (isFirstAlternate) "KEY_INPUT_ALT_1_ROUTE" else "KEY_INPUT_ALT_2_ROUTE", routeToAlternate
                )
                .build()
        }

        /**
         * ades is stored as the departure and alternate as the destination, so the computed route
         * runs from ades to the alternate. These key names must match those read in doWork and
         * pickRouteToAlternate.
         */
        @JvmStatic
        fun createInputData(
            ades: String,
            alternate: String,
            star: String,
            aircraftId: String,
            dof: String,
            eobt: String,
            flightLevel: String,
            flightRule: String,
            speed: String,
            isFirstAlternate: Boolean
        ): Data {
            return androidx.work.Data.Builder()
                .putString("KEY_INPUT_DEPARTURE", ades)
                .putString("KEY_INPUT_DESTINATION", alternate)
                .putString("KEY_INPUT_STAR", star)
                .putString("KEY_INPUT_AIRCRAFT_ID", aircraftId)
                .putString("KEY_INPUT_DOF", dof)
                .putString("KEY_INPUT_EOBT", eobt)
                .putString("KEY_INPUT_FLIGHT_LEVEL", flightLevel)
                .putString("KEY_INPUT_FLIGHT_RULE", flightRule)
                .putString("KEY_INPUT_SPEED", speed)
                .putBoolean("KEY_INPUT_IS_FIRST_ALTERNATE", isFirstAlternate)
                .build()
        }
    }

    /**
     * Pairs a parsed route's distance from the route parser with its route string, for comparison
     * in pickRouteToAlternate.
     */
    class DistanceToRoute(val distance: Double, val route: String)
}
