/*
 * Runs a WorkManager job that asks the server to plan autoroutes for one flight, polls that server
 * job for candidate routes, turns each candidate into an AutorouterItemModel through a flight-log
 * request, and publishes the items as JSON progress data. doWork checks the input and starts the
 * server job, then getAutorouterServerJobResults polls until the job stops running. Each poll that
 * returns results launches one coroutine batch in a shared scope, and processAutorouterResult runs
 * once per result. A completion handler sends the batch through sendProgress. The stored job id
 * lets onStopped abort the server job, and a counter of unsent batches keeps the worker alive
 * until every batch has been published.
 */
package com.DradeNor.activity.quickfile.autorouter.worker

import lorrevio.App
import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiFlightLogRequestByData
import apinew.rest.model.ApiJobResultsAutorouterResponse
import apinew.rest.model.ApiJobResultsRequest
import apinew.rest.model.ApiRequestAutorouter
import apinew.rest.service.ApiService2.ApiJobStatus
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.math.ceil
import java.util.concurrent.atomic.AtomicInteger
import com.google.gson.Gson
import java.io.IOException
/**
 * workerParameters is kept as a property because processAutorouterResult reads further input keys
 * long after doWork has started.
 */
class AutorouterWorker(
    context: Context, private val workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    companion object {
        const val TAG = "AutorouterWorker"

        /**
         * The results JSON is only ever sent as progress, never as the final output; the success
         * Result carries no data.
         */
        private fun createOutputData(autorouterResults: String): Data =
            Data.Builder()
                .putString("KEY_OUTPUT_RESULTS", autorouterResults)
                .build()

        internal fun createErrorOutputData(errorMsg: String): Data =
            Data.Builder()
                .putString("KEY_OUTPUT_ERROR_MESSAGE", errorMsg)
                .build()

        /**
         * processAutorouterResult also reads KEY_INPUT_ALT_1, KEY_INPUT_ALT_1_ROUTE,
         * KEY_INPUT_ALT_2 and KEY_INPUT_ALT_2_ROUTE, which this builder does not set; when they
         * are absent they read as empty strings.
         */
        @JvmStatic
        fun createInputData(
            adep: String,
            ades: String,
            aircraftId: String,
            dof: String,
            eobt: String,
            flightLevel: String,
            speed: String,
            field18Str: String,
            distanceDCT: Int
        ): Data =
            Data.Builder().apply {
                putString("KEY_INPUT_DEPARTURE", adep)
                putString("KEY_INPUT_DESTINATION", ades)
                putString("KEY_INPUT_AIRCRAFT_ID", aircraftId)
                putString("KEY_INPUT_DOF", dof)
                putString("KEY_INPUT_EOBT", eobt)
                putString("KEY_INPUT_FLIGHT_LEVEL", flightLevel)
                putString("KEY_INPUT_SPEED", speed)
                putString("KEY_INPUT_FIELD_18", field18Str)
                putInt("KEY_INPUT_DISTANCE_DCT", distanceDCT)
            }.build()
    }

    /**
     * Set at the start of each poll and used only to decide the sleep before the next poll.
     */
    private var lastCallTimestamp: Long = 0
    /**
     * Holds only the most recent batch; the poll loop keeps running while this batch is still
     * active.
     */
    private var lastFlightLogJob: Job? = null
    /**
     * Stays empty until a server job id is received; onStopped sends its abort request with
     * whatever value is here.
     */
    private var autorouterJobId: String = ""
    /**
     * The scope is backed by a plain Job, so a child that fails with an uncaught exception cancels
     * the whole scope and every batch in it.
     */
    private val flightLogCoroutineScope = CoroutineScope(Dispatchers.Default + Job())

    /**
     * Runs synchronously on the worker thread, so the plan request and all polling block here
     * until a Result is returned.
     */
    override fun doWork(): Result {
        val adep = workerParameters.inputData.getString("KEY_INPUT_DEPARTURE")
        val ades = workerParameters.inputData.getString("KEY_INPUT_DESTINATION")
        val acId = workerParameters.inputData.getString("KEY_INPUT_AIRCRAFT_ID")
        val dof = workerParameters.inputData.getString("KEY_INPUT_DOF")
        val eobt = workerParameters.inputData.getString("KEY_INPUT_EOBT")
        val flightLevel = workerParameters.inputData.getString("KEY_INPUT_FLIGHT_LEVEL")
        val speed = workerParameters.inputData.getString("KEY_INPUT_SPEED")
        // Field 18 is optional and becomes an empty string, unlike the seven fields checked below.
        val field18 = workerParameters.inputData.getString("KEY_INPUT_FIELD_18").orEmpty()

        // If any of the seven required values is null or empty, the work fails at once and no
        // request is sent.
        return if (!adep.isNullOrEmpty() && !ades.isNullOrEmpty() && !acId.isNullOrEmpty() && !dof.isNullOrEmpty() && !eobt.isNullOrEmpty() && !flightLevel.isNullOrEmpty() && !speed.isNullOrEmpty()) {
            val autorouterRequest = ApiRequestAutorouter(
                adep,
                ades,
                "",
                "",
                acId,
                dof,
                eobt,
                flightLevel,
                speed,
                field18,
                emptyList(),
                emptyList(),
                true
            )

            val planAutorouterResponse = HttpWrapper.planAutoroute(autorouterRequest)
            // A successful status without a job id is treated as an error and returns the server's
            // status message.
            if (planAutorouterResponse.status.isSuccess && !planAutorouterResponse.jobId.isNullOrEmpty()) {
                getAutorouterServerJobResults(planAutorouterResponse.jobId, autorouterRequest)
            } else {
                val errorMsg = planAutorouterResponse.status.message
                Result.failure(createErrorOutputData(errorMsg))
            }
        } else Result.failure(createErrorOutputData("Illegal input parameter"))
    }

    override fun onStopped() {
        // Aborts the server job and cancels pending flight-log lookups. The scope is not tied to
        // the worker, so it is cancelled here and when the server job fails.
        App.getRestClient().apiService2.jobAbort(ApiJobResultsRequest(autorouterJobId))?.execute()
        flightLogCoroutineScope.cancel()
    }

    private fun getAutorouterServerJobResults(
        jobId: String?, autorouterRequest: ApiRequestAutorouter
    ): Result {
        if (jobId.isNullOrEmpty()) return Result.failure(createErrorOutputData("Server job id can not be null or empty"))
        // Stored before polling starts so that onStopped can abort this exact server job.
        autorouterJobId = jobId

        var jobStatus = ""
        // Counts batches whose progress has not yet been sent; the final wait below depends on it
        // reaching zero.
        val pendingProgress = AtomicInteger(0)
        do {
            lastCallTimestamp = System.currentTimeMillis()
            // Defaults to Completed before each call, so a null response or a missing status ends
            // the loop unless a batch is still active.
            jobStatus = ApiJobStatus.Completed.statusLabel
            val jobResultsResponse =
                App.getRestClient().apiService2.jobResults(ApiJobResultsRequest(autorouterJobId))
                    ?.execute()?.body()

            jobResultsResponse?.let { response ->
                jobStatus = response.data?.status ?: ApiJobStatus.Completed.statusLabel
                response.data?.let { data ->
                    val results = data.results
                    // An empty or null results list starts no batch and leaves pendingProgress
                    // unchanged.
                    if (!results.isNullOrEmpty()) {
                        val resultsList: MutableList<AutorouterItemModel?> = mutableListOf()
                        pendingProgress.incrementAndGet()
                        // The per-result launches are children of this outer job, so it completes
                        // only after every item has been processed.
                        lastFlightLogJob = flightLogCoroutineScope.launch {
                            results.forEach { autorouterJobResponse ->
                                launch {
                                    val item = processAutorouterResult(
                                        autorouterJobResponse, autorouterRequest
                                    )
                                    // Items are added in completion order rather than server
                                    // order, and null items are kept.
                                    synchronized(resultsList) { resultsList += item }
                                }
                            }
                        }.also {
                            // The handler also runs when the scope is cancelled, so a partial list
                            // can still be sent.
                            it.invokeOnCompletion {
                                // The decrement sits in finally so that a failing sendProgress
                                // cannot leave the final wait spinning forever.
                                try {
                                    sendProgress(synchronized(resultsList) { resultsList.toList() })
                                } finally {
                                    pendingProgress.decrementAndGet()
                                }
                            }
                        }
                    }
                }
            }

            // A Failed status fails the work and cancels pending flight-log lookups.
            if (jobStatus == ApiJobStatus.Failed.statusLabel) {
                flightLogCoroutineScope.cancel()
                return Result.failure(createErrorOutputData(jobResultsResponse?.data?.errorMsg.orEmpty()))
            }

            // A stopped worker returns success; onStopped has already aborted the server job.
            if (isStopped) {
                return Result.success()
            }

            // The worker sleeps the full 2000 ms rather than the remainder. For example, a call
            // that takes 300 ms starts the next poll about 2300 ms after the previous one, while a
            // call of 2000 ms or more polls again at once.
            val elapsedTime = System.currentTimeMillis() - lastCallTimestamp
            if (elapsedTime < 2000) {
                Thread.sleep(2000)
            }
        } while (jobStatus == ApiJobStatus.Running.statusLabel || (lastFlightLogJob?.isActive == true))

        // The loop above ends on any status other than Running once the last batch is inactive;
        // this then waits in 200 ms steps until every batch has called sendProgress.
        while (pendingProgress.get() > 0) {
            Thread.sleep(200)
        }
        return Result.success()
    }

    private fun sendProgress(resultsList: List<AutorouterItemModel?>) {
        val jsonSerializer: Gson = Gson()
        // An empty list serializes to "[]" and is sent as a single message.
        val coord_json = jsonSerializer.toJson(resultsList)
        // Progress data is size-limited, so large results are sent in several chunks
        if (coord_json.length >= 10 * 1024) {
            // For example, with 25,000 characters of JSON and 31 items, 25000 / 10240 ≈ 2.44 gives
            // 3 chunks, and 31 / 3 ≈ 10.33 gives 11 items per chunk, so the chunks hold 11, 11 and
            // 9 items.
            val number: Float = coord_json.length.toFloat() / (10 * 1024).toFloat()
            val numberOfChunk: Float = ceil(number)
            // Chunks are sized by item count only, so each chunk's JSON length depends on the size
            // of its items.
            val numberOfItemsPerChunk: Float = ceil(resultsList.size / numberOfChunk)
            val list: List<List<AutorouterItemModel?>> = resultsList.chunked(numberOfItemsPerChunk.toInt())

            for (singleItem in list) {
                val modifiedCoordJosn = jsonSerializer.toJson(singleItem)
                // Each setProgressAsync replaces the previous progress data, and the 200 ms pause
                // gives observers time to see each chunk.
                setProgressAsync(createOutputData(modifiedCoordJosn))
                Thread.sleep(200)
            }
        } else {
            setProgressAsync(createOutputData(coord_json))
        }
    }

    /**
     * Returns null when the worker is stopped, when an IOException occurs, or when the response is
     * null, unsuccessful or has no points.
     */
    private fun processAutorouterResult(
        autorouterJobResponse: ApiJobResultsAutorouterResponse, autorouterRequest: ApiRequestAutorouter
    ): AutorouterItemModel? {
        if (!isStopped) {
            var autorouterResult: AutorouterItemModel? = null
            val alt1 = workerParameters.inputData.getString("KEY_INPUT_ALT_1").orEmpty()
            val alt1Route = workerParameters.inputData.getString("KEY_INPUT_ALT_1_ROUTE").orEmpty()
            val alt2 = workerParameters.inputData.getString("KEY_INPUT_ALT_2").orEmpty()
            val alt2Route = workerParameters.inputData.getString("KEY_INPUT_ALT_2_ROUTE").orEmpty()
            // Defaults to 0 when the key is absent, and that value is passed on to processGCD.
            val distanceDct = workerParameters.inputData.getInt("KEY_INPUT_DISTANCE_DCT", 0)

            // Combines the original request's flight data with this candidate's rules, route and
            // converted initial level.
            val flightLogRequestByData = ApiFlightLogRequestByData(
                adep = autorouterRequest.adep,
                ades = autorouterRequest.ades,
                alt1 = alt1,
                alt1Route = alt1Route,
                alt2 = alt2,
                alt2Route = alt2Route,
                rule = autorouterJobResponse.rules,
                route = autorouterJobResponse.route,
                flightLevel = AutorouterConverter.altitudeToFlightLevel(autorouterJobResponse.initialSpeedLevel.level),
                aircraftId = autorouterRequest.aircraftId,
                eobt = autorouterRequest.eobt,
                dof = autorouterRequest.dof,
                field18 = autorouterRequest.field18
            )

            try {
                val flightLogResponse =
                    App.getRestClient().apiService2.flightLogByData(flightLogRequestByData)?.execute()
                        ?.body()

                flightLogResponse?.let { response ->
                    if (response.status.isSuccess && !response.pointList.isNullOrEmpty()) {
                        val pointList = response.pointList!!
                        // The wrong-route flag changes how EET and fuel are computed from the same
                        // point list.
                        val isWrongRoute = AutorouterConverter.isWrongRoute(pointList)
                        // The computed distance is reused for the GCD value, which is compared
                        // against distanceDct.
                        val processedDistance = AutorouterConverter.processDistance(pointList)

                        autorouterResult = AutorouterItemModel(source = autorouterJobResponse.source,
                            eet = AutorouterConverter.processEET(pointList, isWrongRoute),
                            distance = processedDistance,
                            gcd = AutorouterConverter.processGCD(processedDistance, distanceDct),
                            fl = AutorouterConverter.processFlightLevel(
                                autorouterJobResponse.initialSpeedLevel.level
                            ),
                            ws = AutorouterConverter.processWindSher(pointList),
                            validity = autorouterJobResponse.valid,
                            hasErrors = AutorouterConverter.processHasErrors(response.status.warnings),
                            validationErrors = autorouterJobResponse.errors,
                            errorsWarnings = response.status.warnings?.mapNotNull { it.message } ?: emptyList(),
                            atcRemarks = AutorouterConverter.processATCRemarks(autorouterJobResponse.remarks),
                            filingHistoryRemarks = AutorouterConverter.processFilingHistoryRemarks(
                                autorouterJobResponse.remarks
                            ),
                            fuelConsumed = AutorouterConverter.processFuelConsumed(pointList, isWrongRoute),
                            fuelUnits = AutorouterConverter.processFuelUnit(pointList),
                            rules = autorouterJobResponse.rules,
                            route = autorouterJobResponse.route,
                            alt1Route = alt1Route,
                            alt2Route = alt2Route)
                    }
                }
            } catch (ex: IOException) {
                // Only IOException is caught. The result stays null and the item is published
                // as null. Other exceptions propagate into the coroutine.
                Log.e(TAG, ex.message.toString())
            }
            return autorouterResult
        }
        // A stopped worker returns null without sending a flight-log request, and the batch still
        // adds this null to its list.
        return null

    }
}
