/*
 * Uploads plan documents saved offline, in the background. uploadFiles enqueues this worker only
 * when every prerequisite passes. doWork then reads the current user's documents awaiting sync,
 * groups them by plan id and enqueues one UploadDocumentWorker request per plan, each given
 * matching arrays of file paths and MIME types plus the plan id. Both enqueues use unique names
 * with REPLACE, so a newer call supersedes pending work under the same name.
 */
package com.DradeNor.activity.briefing.upload.workers

import android.content.Context
import android.net.Uri
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.DradeNor.database.Db
import com.DradeNor.database.model.PlanDoc
import com.DradeNor.downloadmanager.prerequisites.InternetPrerequisite
import com.DradeNor.downloadmanager.prerequisites.Prerequisite
import com.DradeNor.downloadmanager.prerequisites.WifiPrerequisite
import com.DradeNor.getMimeType
import java.io.File
import utils.LogUtils
import utils.UserInfo
import utils.Utils

class UploadSavedOfflineDocumentsWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    override fun doWork(): Result {
        try {
            // A stop requested before any work starts reports failure without querying the
            // database.
            if (isStopped) {
                LogUtils.LOGD(TAG, "canceled")
                return Result.failure()
            }
            val listOfRequests = ArrayList<OneTimeWorkRequest>()
            val allDocumentsSync =
                Db.getBriefingPackDocsSQL().getDocumentsToSync(UserInfo.getInstance().email)
            // Example: documents for plans 7, 7 and 9 give the distinct ids 7 and 9, so two
            // requests are built and the first carries two files.
            allDocumentsSync.map {
                it.planId
            }.distinct().forEach { planId ->
                val currentPlanDocs = allDocumentsSync.filter { planId == it.planId }
                if (currentPlanDocs.isNotEmpty()) {
                    val filePaths = ArrayList<String>()
                    val mimeTypes = ArrayList<String>()

                    // Each path is the plan's user-docs directory, then "/", then the stored file
                    // name.
                    currentPlanDocs.forEach { doc ->
                        val docFilePath =
                            Utils.getBriefingPackUserDocsDir(doc.planId).absolutePath +
                                "/" + doc.fileName
                        // Path and MIME type are added in the same step, so index i of both arrays
                        // describes the same document.
                        filePaths.add(docFilePath)
                        mimeTypes.add(getMimeType(applicationContext, Uri.fromFile(File(docFilePath))))

                    }
                    val uploadDocumentWorkRequest =
                        OneTimeWorkRequest.Builder(UploadDocumentWorker::class.java)
                            .setInputData(
                                UploadDocumentWorker.createInputDataMultipleFiles(
                                    filePaths.toTypedArray(),
                                    mimeTypes.toTypedArray(),
                                    planId
                                )
                            )
                            .build()
                    listOfRequests.add(uploadDocumentWorkRequest)
                }
            }
            // All per-plan requests go into one enqueue under the chains name, and REPLACE cancels
            // an earlier batch still queued or running under it.
            WorkManager.getInstance(applicationContext).enqueueUniqueWork(
                UNIQUE_ID_UPLOAD_CHAINS,
                ExistingWorkPolicy.REPLACE,
                listOfRequests
            )
        } catch (e: Exception) {
            // Any exception, from the query or the enqueue, gives failure with no retry.
            return Result.failure()
        }

        return Result.success()
    }

    companion object {
        val TAG: String = UploadSavedOfflineDocumentsWorker::class.java.simpleName

        var prerequisites: List<Prerequisite> = listOf(InternetPrerequisite(), WifiPrerequisite())

        fun uploadFiles(context: Context) {
            // When any prerequisite fails, nothing is enqueued and the caller is not told.
            if (prerequisites.all { it.isPass }) {
                val uploadSavedOfflineDocument =
                    OneTimeWorkRequest.Builder(UploadSavedOfflineDocumentsWorker::class.java).build()
                WorkManager.getInstance(context)
                    .enqueueUniqueWork(
                        UNIQUE_ID,
                        ExistingWorkPolicy.REPLACE,
                        uploadSavedOfflineDocument
                    )
            }
        }

        val UNIQUE_ID = TAG
        /**
         * This differs from UNIQUE_ID by its suffix; with equal names, enqueueing the chains with
         * REPLACE from doWork would cancel this running worker.
         */
        val UNIQUE_ID_UPLOAD_CHAINS = UploadSavedOfflineDocumentsWorker::class.java.simpleName + ".unique_id"
    }
}
