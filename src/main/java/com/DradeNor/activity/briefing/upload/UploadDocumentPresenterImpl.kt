/*
 * Runs document uploads for a plan through WorkManager and turns the work's state changes into
 * view callbacks. A picked file or staged camera photo is checked for type and size, then looked
 * up by name in the local database. It is either sent straight to the workers or first offered to
 * the user for replacement. Online, a prepare worker is chained to an upload worker and the upload
 * task is watched; offline, only the prepare worker runs and its success is reported as offline.
 * The presenter is its own lifecycle owner, so observers deliver updates only between onStart and
 * onStop.
 */
package com.DradeNor.activity.briefing.upload

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager

import apinew.jobs.BriefingPackJob

import com.DradeNor.activity.briefing.upload.workers.PrepareNonUniqueDocumentWorker
import com.DradeNor.activity.briefing.upload.workers.PrepareUniqueDocumentWorker
import com.DradeNor.activity.briefing.upload.workers.UploadDocumentWorker
import com.DradeNor.createTempImageFile
import com.DradeNor.getMimeType
import com.DradeNor.database.Db

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import utils.ConnectionDetector
import utils.LogUtils

class UploadDocumentPresenterImpl(
    private val context: Context,
    private val view: UploadDocumentView
) : UploadDocumentPresenter {

    companion object {
        /**
         * Produces names made of "Photo " plus day, abbreviated month, year and UTC time, ending
         * in "Z.jpg". handleTaskState relies on the "Photo " prefix to label camera uploads.
         */
        private val photoCreateDateFormat =
            SimpleDateFormat("'Photo' dd-MMM-yyyy HH:mm:ss'Z.jpg'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        private val TAG = UploadDocumentPresenter::class.java.simpleName
        /**
         * This is 30 MiB, or 31,457,280 bytes; a file is accepted only when it is strictly
         * smaller.
         */
        private const val maxFileSize = 30 * 1024 * 1024
        private val validFileFormats: List<String> =
            listOf("application/pdf", "image/jpeg", "image/png", "image/gif")
    }

    /**
     * Set only on the online path. It is also the id that onStart polls and the one a success is
     * compared against.
     */
    private var uploadDocumentTaskId: UUID? = null
    private var prepareDocumentTaskId: UUID? = null
    /**
     * Holds the last URI passed to startWorkers; progress callbacks report this URI rather than
     * the observed task's URI.
     */
    private var currentUri: Uri? = null
    private var tempImageFile: File? = null
    /**
     * Only the most recent subscription is kept, and it is the one unSubscribeFromTaskUpdates
     * detaches.
     */
    private var observedWorkInfo: LiveData<*>? = null

    /**
     * Starts in INITIALIZED, so observers registered before onStart receive nothing until the
     * lifecycle moves to STARTED.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)

    private fun deleteTempFile() {
        // The field is cleared only when the file existed and deletion was attempted.
        tempImageFile?.let {
            if (it.exists()) {
                it.delete()
                tempImageFile = null
            }
        }
    }

    private fun generateTempFile(context: Context): File {
        val fileName = photoCreateDateFormat.format(Date())
        // The !! throws if createTempImageFile returns null; on success the file is also
        // remembered for later cleanup.
        return createTempImageFile(context, fileName).also {
            tempImageFile = it
        }!!
    }

    private fun generateTempFileUri(context: Context, tempFile: File): Uri {
        val applicationContext: Context = context.applicationContext
        // The package name serves as the FileProvider authority, which must match the provider
        // declared for the app.
        return FileProvider.getUriForFile(
            context,
            "${applicationContext.packageName}",
            tempFile
        )
    }

    private fun handleTaskState(workInfo: WorkInfo?, uri: Uri?) {
        workInfo?.let { info ->
            info.state?.let { state ->
                when (state) {
                    WorkInfo.State.RUNNING -> {
                        // Reads the byte counts the upload worker publishes as progress; both
                        // default to 0 before the first report.
                        val progressSize = info.progress.getLong(
                            "UploadDocumentWorker.progressSize", 0L
                        )
                        val progressFileSize = info.progress.getLong(
                            "UploadDocumentWorker.progressFileSize", 0L
                        )
                        // Skips reports until a total has been published.
                        if (progressFileSize != 0L) {
                            view.onUploadProgress(currentUri, progressSize, progressFileSize)
                        }
                    }
                    WorkInfo.State.CANCELLED -> {
                        unSubscribeFromTaskUpdates(uploadDocumentTaskId)
                        WorkManager.getInstance(context).pruneWork()
                        deleteTempFile()
                        // Cancelled work has no output, so the file name and plan id are read from
                        // the last published progress. Empty strings are passed on if either is
                        // absent.
                        val outputFileName = info.progress.getString("UploadDocumentWorker.outputFileName") ?: ""
                        val planId = info.progress.getString("UploadDocumentWorker.planId") ?: ""
                        BriefingPackJob.removeUserDocument(outputFileName,planId)
                        view.onUploadCanceled()
                    }
                    WorkInfo.State.SUCCEEDED -> {
                        unSubscribeFromTaskUpdates(uploadDocumentTaskId)
                        // Offline, the observed task is the prepare worker, whose id differs, so
                        // its success is reported through onUploadOffline.
                        if (info.id == uploadDocumentTaskId){
                            val outputFileName = info.outputData.getString("UploadDocumentWorker.outputFileName") ?: ""
                            // For example, a "Photo ...Z.jpg" name becomes "Camera photo", while
                            // report.pdf becomes report.pdf wrapped in double quotes.
                            val outputFileNameLabel = if (outputFileName.startsWith("Photo ")){
                                "Camera photo"
                            }else{
                                """"$outputFileName""""
                            }
                            view.onUploadFinished(uri, outputFileNameLabel)
                        }else{
                            view.onUploadOffline(uri)
                        }
                        deleteTempFile()
                        WorkManager.getInstance(context).pruneWork()
                    }
                    WorkInfo.State.FAILED -> {
                        // A failed prepare step also marks the chained upload task as failed, so
                        // both cases end here and are reported through onUploadOffline.
                        unSubscribeFromTaskUpdates(uploadDocumentTaskId)
                        view.onUploadOffline(uri)
                        WorkManager.getInstance(context).pruneWork()
                        deleteTempFile()
                    }
                    else -> {

                    }
                }
            }
        }
    }

    private fun isFileValid(fileUri: Uri): Boolean {
        return try {
            // A descriptor that cannot be opened gives a size of 0, which passes the size check;
            // any exception makes the file invalid.
            val fileSize = context.contentResolver.openFileDescriptor(fileUri, "r")?.use { it.statSize } ?: 0L
            val mimeType = getMimeType(context, fileUri)

            // The MIME type must exactly match one of the four listed types.
            fileSize < maxFileSize && validFileFormats.contains(mimeType)
        } catch (e: Exception) {
            false
        }
    }

    private fun startWorkers(uri: Uri, planId: String, docsCount: Int, replace: Boolean){
        currentUri = uri
        view.onUploadStarted(currentUri)

        if (ConnectionDetector.isConnectedToInternet()){
            // When replace is true, the unique worker runs without a count. Otherwise the
            // non-unique worker runs and also gets docsCount, the number of documents with the
            // same name.
            val prepareUniqueDocumentWorkerRequest = if (replace){
                OneTimeWorkRequestBuilder<PrepareUniqueDocumentWorker>().setInputData(
                    PrepareUniqueDocumentWorker.createInputData(
                        fileUri = uri,
                        planId = planId,
                        mimeType = getMimeType(context, uri),
                        generatePdfFile = false
                    )
                ).build()
            }else{
                OneTimeWorkRequestBuilder<PrepareNonUniqueDocumentWorker>().setInputData(
                    PrepareUniqueDocumentWorker.createInputData(
                        fileUri = uri,
                        planId = planId,
                        mimeType = getMimeType(context, uri),
                        generatePdfFile = false,
                        docsCount = docsCount
                    )
                ).build()
            }
            // Takes no input of its own; in a WorkManager chain it receives the prepare worker's
            // output as input.
            val uploadDocumentWorkerRequest = OneTimeWorkRequestBuilder<UploadDocumentWorker>()
                .build()

            prepareDocumentTaskId = prepareUniqueDocumentWorkerRequest.id
            uploadDocumentTaskId = uploadDocumentWorkerRequest.id

            // The upload runs only after the prepare step succeeds.
            WorkManager
                .getInstance(context)
                .beginWith(prepareUniqueDocumentWorkerRequest)
                .then(uploadDocumentWorkerRequest)
                .enqueue()

            // Only the upload task is observed, so progress and the final result come from it.
            subscribeOnTaskUpdates(uploadDocumentTaskId,uri)
        } else {
            val prepareDocumentWorkerRequest = if (replace){
                OneTimeWorkRequestBuilder<PrepareUniqueDocumentWorker>().setInputData(
                    PrepareUniqueDocumentWorker.createInputData(
                        fileUri = uri,
                        planId = planId,
                        mimeType = getMimeType(context, uri),
                        generatePdfFile = false
                    )
                ).build()
            }else{
                OneTimeWorkRequestBuilder<PrepareNonUniqueDocumentWorker>().setInputData(
                    PrepareUniqueDocumentWorker.createInputData(
                        fileUri = uri,
                        planId = planId,
                        mimeType = getMimeType(context, uri),
                        generatePdfFile = false,
                        docsCount = docsCount
                    )
                ).build()
            }

            prepareDocumentTaskId = prepareDocumentWorkerRequest.id

            // Without connectivity, only preparation runs; the upload worker is not enqueued here.
            WorkManager
                .getInstance(context)
                .enqueue(prepareDocumentWorkerRequest)

            // Observing the prepare task lets its success reach the offline branch of
            // handleTaskState.
            subscribeOnTaskUpdates(prepareDocumentTaskId, uri)
        }
    }

    /**
     * Updates arrive only while this presenter's lifecycle is at least STARTED; onStop moves it to
     * CREATED, which pauses them until onStart.
     */
    private fun subscribeOnTaskUpdates(taskId: UUID?, uri: Uri?) {
        taskId?.let {
            val workInfoLiveData = WorkManager.getInstance(context).getWorkInfoByIdLiveData(it)
            observedWorkInfo = workInfoLiveData
            workInfoLiveData.observe(this, Observer { workInfo ->
                handleTaskState(workInfo, uri)
            })
        }
    }

    private fun unSubscribeFromTaskUpdates(taskId: UUID?) {
        // Detaches every observer this presenter owns on the stored LiveData.
        observedWorkInfo?.removeObservers(this)
        observedWorkInfo = null
    }

    override fun actionCancel(uri: Uri?, planId: String?) {
        // Cancellation shows up as the CANCELLED state in the observer, which does the cleanup and
        // notifies the view.
        uploadDocumentTaskId?.let { WorkManager.getInstance(context).cancelWorkById(it) }
        // Also cancels the prepare step, which in turn cancels any upload chained after it.
        prepareDocumentTaskId?.let { WorkManager.getInstance(context).cancelWorkById(it) }
        LogUtils.LOGE(UploadDocumentWorker::class.java.simpleName, "cancel task $uploadDocumentTaskId")
    }

    override fun actionPrepareCameraPhotoFile(): Uri {
        // Must run before actionUploadCameraPhotoFile; otherwise that call finds no file and
        // passes a null URI.
        tempImageFile = generateTempFile(context)
        // Returns a content URI for the new file rather than a file path.
        return generateTempFileUri(context, tempImageFile!!)
    }

    override fun actionUploadCameraPhotoFile(planId: String?) {
        actionUploadFile(tempImageFile?.let { generateTempFileUri(context, it) }, planId)
    }

    override fun actionUploadFile(uri: Uri?, planId: String?) {
        // Moves the lifecycle to STARTED first, so the observer registered by startWorkers is
        // active.
        onStart()
        if (uri == null || planId == null) {
            LogUtils.LOGD(
                TAG,
                "can't upload document. All parameters are required! "
            )
        } else if (!isFileValid(uri)) {
            view.onUploadError("Wrong file format")
        } else {
            val documentFile = DocumentFile.fromSingleUri(context, uri)

            // Without a DocumentFile name, the text after the last slash of the URI is used, with
            // the slash included.
            val fileName = documentFile?.name ?: run {
                val fileName = uri.toString()
                val start = fileName.lastIndexOf("/")
                fileName.substring(start)
            }
            // For "report.final.pdf" this gives the base "report.final" and the extension "pdf";
            // with no dot, both are the whole name.
            val baseName = fileName.substringBeforeLast(".")
            val extension = fileName.substringAfterLast(".")

            val docsCount = Db.getBriefingPackDocsSQL().hasDocByName(baseName,extension, planId)
            // Exactly one existing match asks the user whether to replace it; zero or several
            // matches upload without replacing.
            if (docsCount != 1){
                startWorkers(uri, planId, docsCount, false)
            } else {
                view.onShowReplaceDialog(uri, planId,docsCount,fileName)
            }
        }
    }

    override fun actionUploadNonUniqueFile(uri: Uri, planId: String, docsCount: Int, replace: Boolean) {
        // When replace is true, PrepareUniqueDocumentWorker is selected; when false, the
        // non-unique worker runs with docsCount.
        startWorkers(uri,planId,docsCount,replace)
    }

    /**
     * The presenter serves as its own lifecycle owner for the WorkInfo observers.
     */
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun onStart() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        // Applies the upload task's current state at once, so results reached while stopped are
        // not missed. The get() call blocks until WorkManager returns the state.
        uploadDocumentTaskId?.let { taskId ->
            handleTaskState(
                WorkManager.getInstance(context).getWorkInfoById(taskId).get(),
                currentUri
            )
        }
    }

    override fun onStop() {
        // CREATED pauses the observers registered with this lifecycle until onStart.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }
}
