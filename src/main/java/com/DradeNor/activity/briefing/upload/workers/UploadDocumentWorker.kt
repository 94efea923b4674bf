/*
 * Runs document uploads as a WorkManager worker by handing the work to an UploadDocumentTask.
 * Callers build the input with createInputData or createInputDataMultipleFiles, and the
 * WORKER_MODE value written there decides which task path runs. doWork wires the task to this
 * worker's stop flag and to setProgressAsync, then blocks until the task returns its Result.
 * onStopped forwards the stop to the task, which cancels its in-flight call.
 */
package com.DradeNor.activity.briefing.upload.workers

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

class UploadDocumentWorker(
    context: Context,
    private val workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    /**
     * Set in doWork and read by onStopped, which may run on another thread.
     */
    @Volatile
    private var uploadTask: UploadDocumentTask? = null

    companion object {

        const val WORKER_MODE_SINGLE_FILE = 0
        const val WORKER_MODE_MULTIPLE_FILES = 1

        /**
         * These keys are shared with UploadDocumentTask for input, output and progress Data.
         */
        const val WORKER_MODE = "UploadDocumentWorker.workerMode"

        const val KEY_FILE_PATH = "UploadDocumentWorker.filePath"
        const val KEY_INPUT_FILE_PATHS = "UploadDocumentWorker.filePaths"
        const val KEY_INPUT_FILE_MIME_TYPE = "UploadDocumentWorker.inputFileMimeType"
        const val KEY_INPUT_FILE_MIME_TYPES = "UploadDocumentWorker.inputFileMimeTypes"

        const val KEY_PLAN_ID = "UploadDocumentWorker.planId"
        const val KEY_OUTPUT_FILE_NAME = "UploadDocumentWorker.outputFileName"
        const val KEY_ERROR_OUTPUT_MESSAGE = "UploadDocumentWorker.outputErrorMessage"
        const val KEY_PROGRESS_SIZE = "UploadDocumentWorker.progressSize"
        const val KEY_PROGRESS_FILE_SIZE = "UploadDocumentWorker.progressFileSize"

        const val pdfMimeType = "application/pdf"

        @JvmStatic
        fun createInputData(filePath: String, planId: String, mimeType: String): Data =
            Data.Builder()
                .putInt(WORKER_MODE, WORKER_MODE_SINGLE_FILE)
                .putString(KEY_FILE_PATH, filePath)
                .putString(KEY_PLAN_ID, planId)
                .putString(KEY_INPUT_FILE_MIME_TYPE, mimeType)
                .build()

        @JvmStatic
        fun createInputDataMultipleFiles(
            filePaths: Array<String>,
            mimeTypes: Array<String>,
            planId: String
        ): Data =
            Data.Builder()
                .putInt(WORKER_MODE, WORKER_MODE_MULTIPLE_FILES)
                .putStringArray(KEY_INPUT_FILE_PATHS, filePaths)
                .putStringArray(KEY_INPUT_FILE_MIME_TYPES, mimeTypes)
                .putString(KEY_PLAN_ID, planId)
                .build()
    }

    override fun doWork(): Result {
        uploadTask = UploadDocumentTask(
            workerParameters.inputData,
            object : UploadDocumentTask.Companion.OnStopped {
                // Read live on each access, so the task sees a stop that arrives in the middle of
                // an upload.
                override val isStopped: Boolean
                    get() = this@UploadDocumentWorker.isStopped
            },
            object : UploadDocumentTask.Companion.OnProgressChangedListener {
                override fun onProgress(data: Data) {
                    // Publishes progress to observers of this work; the returned future is not
                    // waited on.
                    setProgressAsync(data)
                }
            },
            applicationContext
        )
        return uploadTask!!.doWork()
    }

    override fun onStopped() {
        super.onStopped()
        // uploadTask is null if the stop comes before doWork has created it, and then only the
        // base class handles the stop.
        uploadTask?.onStopped()
    }
}
