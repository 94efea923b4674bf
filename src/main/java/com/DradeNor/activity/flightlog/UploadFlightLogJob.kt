/*
 * Runs as a queued job that builds a PDF flight log from the given points, uploads it as a user
 * document and, on success, registers it locally while discarding the previously generated log.
 * onExecuteRequest checks free space, calls the exporter, then the upload, then
 * cleanUpAfterUpload, and turns early failures into a response whose status holds a message.
 * onJobStatusUpdate turns every status change into a sticky event for listeners.
 */
package com.DradeNor.activity.flightlog

import apinew.jobs.BaseCommunicationRRJob
import apinew.jobs.documents.ApiResponseUploadUserDocument
import apinew.jobs.documents.UploadUserDocumentsJob
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiRequestDeleteUserDoc

import com.DradeNor.database.Db
import com.DradeNor.database.model.PlanDoc
import com.DradeNor.database.model.flightLog.FlightLogPoint
import com.DradeNor.files.utils.StorageUtils
import com.birbit.android.jobqueue.Params

import java.io.File

import org.greenrobot.eventbus.EventBus
import utils.Utils

/**
 * Jobs sharing the TAG group run one at a time in the job queue, so two uploads never interleave
 * their cleanup.
 */
class UploadFlightLogJob(
    private val planId: String,
    private val icaoADEP: String,
    private val icaoADES: String,
    private val dof: String,
    private val eobt: String,
    private val flightLogPoints: List<FlightLogPoint>
) : BaseCommunicationRRJob<ApiResponseUploadUserDocument>(TAG, Params(10).groupBy(TAG).addTags(TAG)) {
    companion object {
        @JvmField
        val TAG: String = UploadFlightLogJob::class.java.simpleName
        const val ERROR_MSG_NOT_ENOUGH_FREE_SPACE = "not enough free space"
        /**
         * Minimum free megabytes on storage before any export is tried.
         */
        const val REQUIRED_FREE_SPACE_MB = 32
    }

    /**
     * The order matters: the new record is stored and its file moved first, then the previous log
     * is removed, and only then is the new id marked as last; marking it earlier would make the
     * lookup below find the new document and delete it.
     */
    private fun cleanUpAfterUpload(pdfFile: File, planId: String, justUploadedDocId: String) {
        val doc = PlanDoc(
            planId,
            "application/pdf",
            "user",
            pdfFile.nameWithoutExtension,
            "",
            justUploadedDocId,
            "$justUploadedDocId.pdf",
            PlanDoc.STATUS_SYNCED
        )
        //insert new doc
        Db.getBriefingPackDocsSQL().insertOrUpdateByDocId(doc)
        //move newly generated report into user docs folder
        pdfFile.renameTo(File(Utils.getBriefingPackDocsDir(planId), "$justUploadedDocId.pdf"))

        // Null when no earlier log exists, in which case nothing is removed; otherwise its local
        // file, database row and server copy are all deleted.
        Db.getBriefingPackDocsSQL().getLastEFlightLogDocId(planId)?.let { lastFlightLogDocId ->
            //remove old generated e-flight log report
            File(Utils.getBriefingPackDocsDir(planId), "$lastFlightLogDocId.pdf").delete()

            //remove old e-flight log from db
            Db.getBriefingPackDocsSQL().deleteDocById(lastFlightLogDocId)

            //remove old e-flight log from the server
            HttpWrapper.httpDeleteUserDoc(ApiRequestDeleteUserDoc(lastFlightLogDocId))
        }

        //setup justUploadedDocId as last PDF e-flight log doc id
        Db.getBriefingPackDocsSQL().setLastEFlightLogDocId(justUploadedDocId)
    }

    override fun onExecuteRequest(): ApiResponseUploadUserDocument {
        // For example, 20 MB available is below 32, so a response carrying the space message is
        // returned without exporting.
        if (StorageUtils.getAvailableSpaceMB(Utils.getStorage()) < REQUIRED_FREE_SPACE_MB) {
            return ApiResponseUploadUserDocument().also { it.status.setMessage(ERROR_MSG_NOT_ENOUGH_FREE_SPACE) }
        }

        val pair = FlightLogExporter.exportInPDF(planId, flightLogPoints, icaoADEP, icaoADES, dof, eobt)
        val done = pair.first
        val reportPDFFile = pair.second
        // Comparing with true makes a null flag count as failure; any file written without success
        // is deleted below.
        if (done == true && null != reportPDFFile) {
            val serverResponse = UploadUserDocumentsJob.httpUploadDocument(planId, reportPDFFile)
            // The server response is returned whether or not it succeeded, so onJobStatusUpdate
            // can report its message.
            if (serverResponse.status.isSuccess) cleanUpAfterUpload(reportPDFFile, planId, serverResponse.docId)

            return serverResponse
        }

        //cleanup corrupted file
        reportPDFFile?.delete()

        return ApiResponseUploadUserDocument().also { it.status.setMessage("Can't generate file") }
    }

    override fun onJobStatusUpdate(status: Int, response: ApiResponseUploadUserDocument?, errorMessage: String?) {
        // A finished run whose answer failed (no space, no file, server error) is reported as an error with its message.
        val failed = status == 2 && response?.status?.isSuccess != true
        // postSticky keeps the last event, so a subscriber that registers after the job finishes
        // still receives it.
        EventBus.getDefault().postSticky(EventUploadFlightLog(status = if (failed) 4 else status, response = response,
            errorMessage = if (failed) response?.status?.message else errorMessage))
    }

    /**
     * Left empty; results reach listeners only through the events posted in onJobStatusUpdate.
     */
    override fun onHandleResponse(response: ApiResponseUploadUserDocument?) {
    }

    /**
     * Event posted for each status change, carrying the status, the upload response and the
     * message to show.
     */
    class EventUploadFlightLog(val status: Int, val response: ApiResponseUploadUserDocument?, val errorMessage: String?)
}
