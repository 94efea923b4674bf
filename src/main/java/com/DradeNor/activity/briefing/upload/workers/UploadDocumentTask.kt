/*
 * Uploads one or more local files for a plan, driven by a worker's input Data, and keeps each
 * file's database row and its notification in step with the upload. doWork picks single or
 * multiple mode from the input. Each file then goes through upload(), which shows a notification,
 * marks the row as syncing, runs a blocking Retrofit call that reports progress, and on success
 * stores the returned doc id and a local copy. The in-flight call is held in uploadDocumentCall so
 * that onStopped can cancel it while upload is blocked. Every status change is followed by an
 * EventBus refresh for the plan.
 */
package com.DradeNor.activity.briefing.upload.workers

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.collection.LongSparseArray
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import apinew.jobs.BriefingPackJob
import apinew.jobs.documents.ApiResponseUploadUserDocument
import apinew.jobs.documents.UploadUserDocumentsJob
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiRequestDeleteUserDoc
import com.DradeNor.activity.briefing.upload.OnProgressListener
import com.DradeNor.activity.briefing.upload.UploadNotification
import com.DradeNor.database.Db
import com.DradeNor.database.model.PlanDoc
import com.DradeNor.downloadmanager.state.TaskState
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import utils.CommonUrls
import utils.LogUtils
import utils.Utils
import java.io.File

class UploadDocumentTask(
    private val inputData: Data,
    private val onStopped: OnStopped,
    private val onProgressChangedListener: OnProgressChangedListener,
    private val applicationContext: Context,
) {

    companion object {
        val TAG: String = UploadDocumentTask::class.java.simpleName
        /**
         * Every notification uses this one id, so each show replaces the previous one and
         * hideNotification clears whichever is up.
         */
        const val NOTIFICATION_ID = 500

        private fun createOutputData(fileName: String, planId: String): Data =
            Data.Builder()
                .putString(UploadDocumentWorker.KEY_PLAN_ID, planId)
                .putString(UploadDocumentWorker.KEY_OUTPUT_FILE_NAME, fileName)
                .build()

        /**
         * Sent once as 0 of the file length before the call starts, then with the byte counts the
         * upload listener reports.
         */
        private fun createProgressData(
            fileName: String,
            planId: String,
            progressSize: Long,
            fileSize: Long
        ) =
            Data.Builder()
                .putString(UploadDocumentWorker.KEY_OUTPUT_FILE_NAME, fileName)
                .putString(UploadDocumentWorker.KEY_PLAN_ID, planId)
                .putLong(UploadDocumentWorker.KEY_PROGRESS_SIZE, progressSize)
                .putLong(UploadDocumentWorker.KEY_PROGRESS_FILE_SIZE, fileSize)
                .build()

        /**
         * The message is "Error", "Canceled" or the server's status message, which may be empty.
         */
        private fun createErrorOutputData(fileName: String, planId: String, message: String) =
            Data.Builder()
                .putString(UploadDocumentWorker.KEY_OUTPUT_FILE_NAME, fileName)
                .putString(UploadDocumentWorker.KEY_PLAN_ID, planId)
                .putString(UploadDocumentWorker.KEY_ERROR_OUTPUT_MESSAGE, message)
                .build()

        /**
         * Lets the task poll the worker's stop flag at each step without holding the worker
         * itself.
         */
        interface OnStopped {
            val isStopped: Boolean
        }

        interface OnProgressChangedListener {
            fun onProgress(data: Data)
        }
    }

    /**
     * Written by upload on the worker thread and read by onStopped, which may run on a different
     * thread.
     */
    @Volatile
    private var uploadDocumentCall: Call<ApiResponseUploadUserDocument>? = null

    private fun hideNotification() {
        val notificationManager: NotificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    private fun showNotification(notification: Notification) {
        val notificationManager: NotificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    private fun showProgressNotification(count: Int, fileName: String) {

        // One placeholder entry per file still to go, keyed 1..count with zeroed sizes and the
        // current name; for example, count 3 gives keys 1, 2 and 3.
        val map = LongSparseArray<TaskState>(count)
        for (x in 1..count)
            map.put(x.toLong(), TaskState(0L, 0, 0, null, 0L, 0L, fileName, null, null))

        showNotification(
            UploadNotification().createNotification(
                applicationContext,
                false,
                0,
                map
            )
        )
    }

    private fun showErrorNotification() {
        showNotification(
            UploadNotification().createNotification(
                applicationContext,
                true,
                205,
                LongSparseArray()
            )
        )
    }

    private fun sendInProgressEvent(
        planId: String,
        fileName: String
    ) {
        // Writes STATUS_IS_SYNCING for this title. The stop and error paths write
        // STATUS_NOT_SYNCED, and the post-upload fallback writes STATUS_SYNCED.
        updateFileStatus(planId, fileName, PlanDoc.STATUS_IS_SYNCING)
        EventBus.getDefault().post(EventRefreshBriefingPackList(planId))
    }

    /**
     * Only posts the refresh, because upload has already written the row's final status.
     */
    private fun sendFinishedEvent(planId: String, fileName: String) {
        EventBus.getDefault().post(EventRefreshBriefingPackList(planId))
    }

    private fun sendStoppedEvent(planId: String, fileName: String) {
        updateFileStatus(planId, fileName, PlanDoc.STATUS_NOT_SYNCED)
        EventBus.getDefault().post(EventRefreshBriefingPackList(planId))
    }

    private fun sendErrorEvent(planId: String, fileName: String) {
        updateFileStatus(planId, fileName, PlanDoc.STATUS_NOT_SYNCED)
        EventBus.getDefault().post(EventRefreshBriefingPackList(planId))
    }

    private fun updateFileStatus(planId: String, fileName: String, status: Int) {
        // Builds a minimal row with an empty URL and doc id, using fileName as both file and
        // title. insertOrUpdateByTitle then overwrites any row with the same title.
        val doc = PlanDoc(
            planId,
            "application/pdf",
            "user",
            fileName,
            "",
            "",
            fileName,
            status
        )
        Db.getBriefingPackDocsSQL().insertOrUpdateByTitle(doc)
    }

    fun doWork(): Result {
        // An absent mode key falls back to single-file mode.
        val workerMode = inputData.getInt(
            UploadDocumentWorker.WORKER_MODE,
            UploadDocumentWorker.WORKER_MODE_SINGLE_FILE
        )
        if (workerMode == UploadDocumentWorker.WORKER_MODE_MULTIPLE_FILES)
            return uploadMultipleFiles()

        return uploadSingleFile()
    }

    private fun uploadMultipleFiles(): Result =
        uploadFiles(
            inputData.getStringArray(UploadDocumentWorker.KEY_INPUT_FILE_PATHS),
            inputData.getStringArray(UploadDocumentWorker.KEY_INPUT_FILE_MIME_TYPES),
            inputData.getString(UploadDocumentWorker.KEY_PLAN_ID)
        )

    private fun uploadSingleFile(): Result =
        uploadFile(
            inputData.getString(UploadDocumentWorker.KEY_FILE_PATH),
            inputData.getString(UploadDocumentWorker.KEY_PLAN_ID),
            inputData.getString(UploadDocumentWorker.KEY_INPUT_FILE_MIME_TYPE)
        )

    private fun uploadFile(filePath: String?, planId: String?, mimeType: String?): Result {
        // Bad input or a missing file fails at once, with no notification and no database change.
        if (filePath == null || planId.isNullOrEmpty() || mimeType.isNullOrEmpty()) {
            return Result.failure()
        }

        val file = File(filePath)
        if (!file.exists()) {
            return Result.failure()
        }

        val fileName = file.name

        try {
            // A stop before the upload begins hides the notification and marks the row
            // STATUS_NOT_SYNCED without touching the network.
            if (onStopped.isStopped) {
                LogUtils.LOGD(TAG, "canceled")
                hideNotification()

                sendStoppedEvent(planId, fileName)
                return Result.failure()
            }

            // Count 1 makes upload return its own success or failure Result rather than null.
            val doc = upload(1, fileName, planId, file)
            return doc ?: Result.failure(
                createErrorOutputData(fileName, planId, "Error")
            )

        } catch (e: Exception) {

            // An exception during a live run shows the error notification. After a stop, the
            // document is removed and the row marked STATUS_NOT_SYNCED.
            if (!onStopped.isStopped) {
                showErrorNotification()
                sendErrorEvent(planId, fileName)

            } else {
                BriefingPackJob.removeUserDocument(fileName, planId)
                sendStoppedEvent(planId, fileName)
            }

            return Result.failure()
        }
    }

    private fun uploadFiles(
        filePaths: Array<String>?,
        fileMimeTypes: Array<String>?,
        planId: String?
    ): Result {

        // A missing or empty path array, mime type array or plan id fails before any row is
        // touched.
        if (filePaths.isNullOrEmpty() || fileMimeTypes.isNullOrEmpty() || planId.isNullOrEmpty()) {
            return Result.failure()
        }

        try {
            val files = filePaths.map { File(it) }
            val uploadedFiles = mutableListOf<File>()

            // Marks every file as syncing first, so the list shows all queued files before the
            // first upload finishes.
            files.forEach { file ->
                sendInProgressEvent(planId, file.name)
            }

            var errorCount = files.size
            files.forEachIndexed { index, file ->
                try {
                    // Counts down to 1 on the last file, e.g. 3 files give 3, 2, 1. Only the last
                    // upload returns a Result on success; every failure returns one.
                    errorCount = files.size - index
                    sendInProgressEvent(planId, file.name)
                    // A failed upload stays out of the uploaded list, as in the single-file path.
                    // After a stop it is kept as before, as the stop paths may remove its row.
                    if (upload(errorCount, file.name, planId, file) !is Result.Failure || onStopped.isStopped)
                        uploadedFiles.add(file)

                } catch (e: Exception) {
                    // A throw on one file marks only that file STATUS_NOT_SYNCED, and the loop
                    // moves on to the next.
                    updateFileStatus(planId, file.name, PlanDoc.STATUS_NOT_SYNCED)
                }
            }

            hideNotification()

            // Success needs every file in uploadedFiles. For example, if the second of three
            // fails, the size is 2 against 3, so the second file is reset and the worker fails.
            if (uploadedFiles.size == files.size) {
                EventBus.getDefault().post(EventRefreshBriefingPackList(planId))
                return Result.success()

            } else {

                // Files whose upload threw or never ran are reset to STATUS_NOT_SYNCED.
                val errorFiles = files.minus(uploadedFiles)
                errorFiles.forEach {
                    updateFileStatus(planId, it.name, PlanDoc.STATUS_NOT_SYNCED)
                }

                EventBus.getDefault().post(EventRefreshBriefingPackList(planId))

            }
            return Result.failure()

        } catch (e: Exception) {
            // Rows already marked syncing keep that status here, because only the notification is
            // cleared.
            hideNotification()
            return Result.failure()
        }
    }

    /**
     * Cancelling the call makes a blocked execute() in upload end, normally with an IOException
     * that the callers' catch blocks handle.
     */
    fun onStopped() {
        hideNotification()
        uploadDocumentCall?.cancel()
    }

    /**
     * count is the number of files still to go, counting down to 1. A success returns a Result
     * only for count == 1 and null before; a failure always returns one, but only with count == 1
     * does it show an error notification.
     */
    fun upload(count: Int, fileName: String, planId: String, pdfFile: File): Result? {

        // The notification and the syncing mark are both shown before any network work starts.
        showProgressNotification(count, fileName)
        sendInProgressEvent(planId, fileName)

        onProgressChangedListener.onProgress(
            createProgressData(
                fileName,
                planId,
                0L,
                pdfFile.length()
            )
        )

        // The call is stored before execute() so that onStopped can cancel it. The listener also
        // checks the stop flag on each progress callback and cancels the call itself.
        uploadDocumentCall = UploadUserDocumentsJob.httpUploadDocument(planId, pdfFile, object : OnProgressListener {
            override fun onProgress(progressSize: Long, fileSize: Long) {
                if (onStopped.isStopped) {
                    LogUtils.LOGD(TAG, "canceled")
                    uploadDocumentCall?.cancel()

                    sendStoppedEvent(planId, fileName)
                    hideNotification()

                } else {
                    onProgressChangedListener.onProgress(
                        createProgressData(fileName, planId, progressSize, fileSize)
                    )
                }
            }
        })

        // A null body, such as from an error response, or a status that is not a success falls
        // through to the failure path below.
        val uploadDocumentResponse = uploadDocumentCall?.execute()
        val uploadDocumentResult = uploadDocumentResponse?.body()

        if (uploadDocumentResult != null && uploadDocumentResult.status?.isSuccess == true) {
            hideNotification()

            val docId = uploadDocumentResult.docId
            val file = pdfFile.name
            val docUrl = CommonUrls.api_url_download_document + "?doc_id=$docId"
            // The title comes from PlanDoc's getDocName on the doc id, so it may differ from
            // fileName used by the status rows.
            val docTitle =  with(PlanDoc) { docId.getDocName(file) }
            val doc = PlanDoc(
                planId,
                "application/pdf",
                "user",
                file,
                docUrl,
                docId,
                docTitle,
                PlanDoc.STATUS_SYNCED
            )

            // A stop that arrives after the server accepted the file undoes the upload: the local
            // files and the server copy are deleted, and the result is a "Canceled" failure.
            if (onStopped.isStopped) {
                BriefingPackJob.removeUserDocument(fileName, planId)
                BriefingPackJob.removeOriginalFiles(doc)

                HttpWrapper.httpDeleteUserDoc(
                    ApiRequestDeleteUserDoc(
                        docId
                    )
                )

                LogUtils.LOGD(TAG, "Canceled")
                return Result.failure(
                    createErrorOutputData(
                        fileName,
                        planId,
                        "Canceled"
                    )
                )
            }

            val docDir = Utils.getBriefingPackDocsDir(planId)
            val docFile = File("${docDir.absolutePath}/$docId.pdf")

            // Kotlin's copyTo throws if the target already exists and overwrite is not set, so any
            // old copy is deleted first.
            if (docFile.exists())
                docFile.delete()

            // Swaps the text after the last dot for "pdf", so /d/report.docx becomes
            // /d/report.pdf. A path with no dot is left unchanged.
            val docPdf =
                File(pdfFile.absolutePath.replaceAfterLast(".", "pdf"))

            // The STATUS_SYNCED row with its URL and doc id is written here only when that PDF
            // exists locally.
            if (docPdf.exists()) {
                docPdf.copyTo(docFile)
                Db.getBriefingPackDocsSQL().insertOrUpdateByTitle(doc)
            }

            BriefingPackJob.removeOriginalFiles(doc)

            // When the download fails, the row is still marked STATUS_SYNCED so the upload is not
            // shown as failed.
            if (BriefingPackJob.downloadUserDocument(doc, onStopped)) {
                BriefingPackJob.removeOriginalFiles(doc)
            } else {
                updateFileStatus(planId, fileName, PlanDoc.STATUS_SYNCED)
            }

            sendFinishedEvent(planId, fileName)

            // A null result for files before the last counts as uploaded in uploadFiles, because
            // it is not a Result.Failure.
            return if (count == 1) Result.success(
                createOutputData(
                    fileName,
                    planId
                )
            )
            else null
        }

        // Only the last file of a live run leaves an error notification on screen; otherwise the
        // notification is cleared.
        if (count == 1 && !onStopped.isStopped) {
            showErrorNotification()
        } else {
            hideNotification()
        }

        sendErrorEvent(planId, fileName)

        return if (count == 1) {
            if (onStopped.isStopped)
                BriefingPackJob.removeUserDocument(fileName, planId)

            // The failure output carries the server's message, or "" when there was no body or
            // status.
            val errorMessage = uploadDocumentResult?.status?.message ?: ""
            Result.failure(createErrorOutputData(fileName, planId, errorMessage))

        } else {
            Result.failure()
        }
    }
}
