/*
 * Synchronises the briefing pack of one plan with the server. onExecuteRequest first checks that
 * the ping host is reachable, then uploads this plan's pending user documents through
 * UploadDocumentTask, then asks the server for the pack. onHandleResponse takes each returned
 * document, posts a progress event, downloads it into the plan's briefing pack folder and saves it
 * in the database, and finally deletes local user documents that the server no longer lists.
 * Cancellation reaches the uploads and downloads through OnStopped objects that read the job's
 * isCancelled flag, and through the uploadTask field that onCancel stops.
 */
package apinew.jobs

import lorrevio.App
import android.net.Uri
import androidx.work.Data
import apinew.HttpException403
import apinew.model.Status
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiRequestDownloadDocument
import apinew.rest.model.ApiResponseBriefingPack
import com.DradeNor.activity.briefing.BPDoc
import com.DradeNor.activity.briefing.DeleteBriefingPackDocsJob
import com.DradeNor.activity.briefing.upload.workers.UploadDocumentTask
import com.DradeNor.activity.briefing.upload.workers.UploadDocumentTask.Companion.OnProgressChangedListener
import com.DradeNor.activity.briefing.upload.workers.UploadDocumentTask.Companion.OnStopped
import com.DradeNor.activity.briefing.upload.workers.UploadDocumentWorker
import com.DradeNor.database.Db
import com.DradeNor.database.model.PlanDoc
import com.DradeNor.getMimeType
import com.birbit.android.jobqueue.CancelReason
import com.birbit.android.jobqueue.Params
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import utils.CommonUrls
import utils.ConnectionDetector
import utils.LogUtils
import utils.UserInfo
import utils.Utils

/**
 * Priority 5, network required, and grouped by TAG, so the job queue runs briefing pack jobs of
 * this group one after another.
 */
class BriefingPackJob(val planId: String) :
    AbstractCommunicationRRJob<ApiResponseBriefingPack?>(
        TAG, Params(5).requireNetwork().groupBy(
            TAG
        ).addTags(TAG)
    ) {
    /**
     * Set in onExecuteRequest so that onCancel can stop an upload in progress; it is null before
     * the upload step starts.
     */
    var uploadTask: UploadDocumentTask? = null

    /**
     * Download and save a document from a given url
     *
     * @param document
     */
    private fun downloadBPDocument(
        document: PlanDoc,
        onStopped: UploadDocumentTask.Companion.OnStopped?
    ) {
        // Declared outside the try so that finally can close the error stream and disconnect even
        // when connect or download throws.
        var urlConnection: HttpURLConnection? = null
        try {
            // Spaces in the stored URL become '+' before parsing, so "a b.pdf" is requested as
            // "a+b.pdf".
            val url = URL(document.url.replace(" ", "+"))
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.connectTimeout = TIMEOUT_MILLIS
            urlConnection.requestMethod = "POST"
            urlConnection.setRequestProperty("Content-Type", "application/json")
            urlConnection.setRequestProperty(
                "Authorization",
                App.getRestClient().getAccessToken()
            )
            urlConnection.setRequestProperty("X-API-Version", "1.1")
            urlConnection.doInput = true
            urlConnection.connect()
            // Only a 200 response writes a file; any other code leaves the disk as it was, and
            // nothing is logged.
            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                downloadFile(urlConnection, document, onStopped)
            }
        } catch (e: Exception) {
            LogUtils.LOGE(TAG, e.message)
        } finally {
            urlConnection?.errorStream?.let { runCatching { it.close() } }
            urlConnection?.disconnect()
        }
    }

    /**
     * Only user documents with a non-empty docId are compared. An id present locally but absent
     * from the server list loses both its "<id>.pdf" file and its database row. For example, local
     * {a, b} and server {b} removes only a.
     */
    private fun synchronizeLocalFiles(serverDocs: List<BPDoc>, planId: String) {
        // 1. Get local files IDs
        val localDocs: List<String> =
            Db.getBriefingPackDocsSQL().getBriefingPackDocs(planId)
                .filter { localDoc: PlanDoc -> localDoc.isUserDoc() && localDoc.docId!!.length > 0 }
                .map { localDoc: PlanDoc -> localDoc.docId }
        // 2. Get Server files IDs
        val serverIds: List<String> = serverDocs
            .filter { doc: BPDoc -> doc.isUserDoc() && doc.docId != null && doc.docId!!.length > 0 }
            .map { doc: BPDoc -> doc.docId }
        // 3. Find IDs that are only present locally
        val deletedOnServer: Set<String> = localDocs.subtract(serverIds)
        for (id in deletedOnServer) {
            val usersDocDir: File = Utils.getBriefingPackDocsDir(planId)
            val fileDocForDelete = File(usersDocDir, "$id.pdf")
            // The canonical path check keeps an id containing ".." from deleting a file outside
            // the folder; the database row is deleted whether or not the file is.
            if (isInsideDir(usersDocDir, fileDocForDelete)) {
                fileDocForDelete.delete()
            }
            Db.getBriefingPackDocsSQL().deleteDocById(id)
        }
    }

    override fun onCancel(@CancelReason cancelReason: Int, throwable: Throwable?) {
        super.onCancel(cancelReason, throwable)
        uploadTask?.onStopped()
    }

    @Throws(Exception::class)
    override fun onExecuteRequest(): ApiResponseBriefingPack {
        // Returns a response that carries only a message, before any upload or sync request is
        // made.
        if (!ConnectionDetector.isReachablePingHost()) {
            val message = "ping end point is not reachable"
            LogUtils.LOGD(TAG, message)
            val apiResponseBriefingPack: ApiResponseBriefingPack = ApiResponseBriefingPack()
            apiResponseBriefingPack.status.setMessage(message)
            return apiResponseBriefingPack
        }

        // Upload the pending user documents of this plan before syncing
        val documentsToSync: List<PlanDoc> = Db.getBriefingPackDocsSQL()
            .getDocumentsToSync(UserInfo.getInstance().getEmail())
        val filePathsToUpload: MutableList<String> = ArrayList()
        val fileTypes: MutableList<String> = ArrayList()
        for (document: PlanDoc in documentsToSync
            .filter { document: PlanDoc -> planId == document.planId }) {
            val planDocsLocal: File = Utils.getBriefingPackUserDocsDir(document.planId)
            // Each file path and its MIME type are added at the same index, so the two arrays
            // passed to the worker stay aligned.
            val filePath: String = planDocsLocal.getAbsolutePath() + "/" + document.fileName
            filePathsToUpload.add(filePath)
            val uri = Uri.fromFile(File(filePath))
            val docType = getMimeType(applicationContext, uri)
            fileTypes.add(docType)
        }
        val data: Data = UploadDocumentWorker.createInputDataMultipleFiles(
            filePathsToUpload.toTypedArray<String>(), fileTypes.toTypedArray<String>(),
            planId
        )
        val onStopped: UploadDocumentTask.Companion.OnStopped =
            object : OnStopped {
                // Reads isCancelled on every access, so a cancellation during the upload is seen.
                override val isStopped: Boolean
                    get() = isCancelled
            }
        val onProgressChanged: UploadDocumentTask.Companion.OnProgressChangedListener
        // Progress reports from the upload are ignored.
        onProgressChanged = object : OnProgressChangedListener {
            override fun onProgress(data: Data) {
            }

        }
        uploadTask = UploadDocumentTask(data, onStopped, onProgressChanged, App.getAppContext())
        // The return value of doWork is not used; the sync request below is sent in either case.
        uploadTask!!.doWork()

        return HttpWrapper.httpBriefingPackSync(planId)
    }

    @Throws(HttpException403::class)
    override fun onHandleResponse(response: ApiResponseBriefingPack?) {
        if (response == null) {
            return
        }
        // A failed status, or a missing or empty document list, skips all downloads and pruning
        // and falls through to the 403 check, so local documents stay as they are.
        val status: Status = response.status
        var isOk: Boolean = status.isSuccess
        if (isOk) {
            val listBP = response.bpDocumentsList
            isOk = listBP != null && !listBP.isEmpty()
            if (isOk) {
                val onStopped: UploadDocumentTask.Companion.OnStopped =
                    object : OnStopped {
                        override val isStopped: Boolean
                            get() = isCancelled
                    }
                for (doc: BPDoc in listBP) {
                    // User documents without a docId are given the "flight" section before any of
                    // them is saved.
                    if (doc.isUserDoc && doc.docId.isNullOrEmpty()) {
                        doc.setSection("flight")
                    }
                }
                for (doc: BPDoc in listBP) {
                    val bpDoc = PlanDoc(planId, doc)
                    // Cancellation is checked before each document. On cancel, the plan's whole
                    // pack is removed through DeleteBriefingPackDocsJob and pruning is skipped.
                    if (isCancelled) {
                        DeleteBriefingPackDocsJob.doWork(planId)
                        return
                    }
                    // The progress event is posted before the download of that document starts.
                    EventBus.getDefault().post(UpdateProgressBP(bpDoc))
                    // User documents are fetched by docId from the download endpoint, have their
                    // local originals removed and are saved by docId. The others are fetched from
                    // their own URL and saved by title. The database is updated whatever the
                    // download result.
                    if (bpDoc.isUserDoc()) {
                        downloadUserDocument(bpDoc, onStopped)
                        removeOriginalFiles(bpDoc)
                        Db.getBriefingPackDocsSQL().insertOrUpdateByDocId(bpDoc)
                    } else {
                        downloadBPDocument(bpDoc, onStopped)
                        Db.getBriefingPackDocsSQL().insertOrUpdateByTitle(bpDoc)
                    }
                }
                // Runs only after every document has been processed, so a cancelled run never
                // prunes.
                synchronizeLocalFiles(listBP, planId)
                return
            }
        }
        // Only code 403 raises an exception; any other failure returns silently.
        isOk = response.status.getCode() == 403
        if (isOk) {
            throw HttpException403()
        }
    }

    /**
     * Posts only when there is a response; status and errorMessage are not forwarded.
     */
    override fun onJobStatusUpdate(status: Int, response: ApiResponseBriefingPack?, errorMessage: String?) {
        if (response != null) {
            EventBus.getDefault().post(ResultBriefingPackEvent(response))
        }
    }

    class ResultBriefingPackEvent(var apiResponse: ApiResponseBriefingPack)
    class UpdateProgressBP(val bpDoc: PlanDoc)

    companion object {
        @JvmField
        val TAG: String = BriefingPackJob::class.java.simpleName
        /**
         * Connect timeout in milliseconds; no read timeout is set.
         */
        private const val TIMEOUT_MILLIS = 10000

        /**
         * True only if the file's canonical path lies under dir. Adding the separator keeps
         * "/docs" from matching "/docsX/a". With dir "/d", the file "/d/../x" resolves to "/x" and
         * is rejected. An IOException gives false.
         */
        private fun isInsideDir(dir: File, file: File): Boolean {
            return try {
                file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
            } catch (e: IOException) {
                false
            }
        }

        private fun deleteFile(planId: String?, fileName: String) {
            val file: File = File(Utils.getBriefingPackDocsDir(planId), fileName)
            if (file.exists()) {
                file.delete()
            }
        }

        private fun deleteUserFile(planId: String?, fileName: String) {
            val file: File = File(Utils.getBriefingPackUserDocsDir(planId), fileName)
            if (file.exists()) {
                file.delete()
            }
        }

        /**
         * Write the response body of the connection into the document's file
         *
         * @param urlConnection
         * @param document
         * @return true = success
         * @throws IOException
         */
        @JvmStatic
        @Throws(IOException::class)
        private fun downloadFile(
            urlConnection: HttpURLConnection, document: PlanDoc,
            onStopped: OnStopped?
        ): Boolean {
            // A fileName that resolves outside the plan's docs folder is refused before any file
            // is opened.
            val docsDir: File = Utils.getBriefingPackDocsDir(document.planId)
            val file: File = File(docsDir, document.fileName)
            if (!isInsideDir(docsDir, file)) {
                LogUtils.LOGE(TAG, "document file name resolves outside the briefing pack folder")
                return false
            }
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(file)
                inputStream = urlConnection.inputStream
                // The body is copied in 8 KB chunks, and the stop flag is checked before each
                // chunk is written. A stop closes both streams, deletes the partial file and
                // returns false.
                val buffer = ByteArray(8192) // 8kb
                var bytesRead: Int
                while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                    if (onStopped!!.isStopped) {
                        inputStream.close()
                        outputStream!!.close()
                        file.delete()
                        return false
                    }
                    outputStream!!.write(buffer, 0, bytesRead)
                }
                outputStream!!.flush()
                return true
            } catch (e: Exception) {
                LogUtils.LOGD(TAG, e.message)
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
            // Reached only after an exception, so the partial file is removed.
            file.delete()
            return false
        }

        /**
         * Sends the document's docId as a JSON body to the download endpoint. The body is written
         * before connect. Returns the result of downloadFile, or false on a non-200 code or any
         * exception.
         */
        @JvmStatic
        fun downloadUserDocument(
            document: PlanDoc,
            onStopped: OnStopped
        ): Boolean {
            try {
                val url = URL(CommonUrls.api_url_download_document)
                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connectTimeout = TIMEOUT_MILLIS
                urlConnection.requestMethod = "POST"
                urlConnection.setRequestProperty("Content-Type", "application/json")
                urlConnection.setRequestProperty(
                    "Authorization",
                    App.getRestClient().getAccessToken()
                )
                urlConnection.doOutput = true
                urlConnection.doInput = true
                val json = Gson().toJson(ApiRequestDownloadDocument(document.docId))
                val outputStream = urlConnection.outputStream
                outputStream.write(json.toByteArray(Charset.forName("UTF-8")))
                outputStream.close()
                urlConnection.connect()
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    return downloadFile(urlConnection, document, onStopped)
                }
            } catch (e: Exception) {
                LogUtils.LOGE(TAG, e.message)
            }
            return false
        }

        /**
         * Remove all local files from disk after we uploaded them to server
         * @param document
         */
        @JvmStatic
        fun removeOriginalFiles(document: PlanDoc) {
            // Deletes every file in the user docs folder whose name starts with the title minus
            // its last extension. The title "report.docx" gives the prefix "report", which matches
            // "report.docx", "report.pdf" and also "report2.pdf". A title without a dot is used
            // whole. Files are collected first and deleted afterwards, and a null listing deletes
            // nothing.
            val folder = Utils.getBriefingPackUserDocsDir(document.planId)
            val files = folder.listFiles()
            if (files != null) {
                val deletedFiles: MutableList<File> = ArrayList()
                for (userFile in files) {
                    // if filename is of the file from server - user download file
                    if (userFile.name.startsWith(document.title.substringBeforeLast("."))) {
                        deletedFiles.add(userFile)
                    }
                }
                for (userFile in deletedFiles) {
                    LogUtils.LOGD(TAG, "removing local user file: " + (userFile.name))
                    userFile.delete()
                }
            }
        }

        @JvmStatic
        fun removeUserDocument(fileName: String, planId: String) {
            Db.getBriefingPackDocsSQL().deleteDocByPlanAndTitle(planId, fileName)
            deleteUserFile(planId, fileName)
            // if doc was converted then delete pdf as well
            deleteUserFile(planId, fileName.substringBeforeLast('.') + ".pdf")
        }
    }
}
