package com.DradeNor.activity.briefing.upload.workers

import android.content.Context

import androidx.work.WorkerParameters

import com.DradeNor.database.model.PlanDoc

/**
 * A specialized worker for preparing non-unique documents (files that may have duplicate names).
 * Extends [PrepareUniqueDocumentWorker] and performs the same file preparation.
 *
 * When a positive docs count is passed in the input data, it is appended to the generated
 * file names (e.g., "document(1).pdf"); otherwise the parent's names are used.
 *
 * Since duplicate files are allowed, the `postWork` function does not perform any deletion actions.
 *
 * @param context The application context used to access system services and resources.
 * @param workerParameters The parameters passed to the worker, containing input data and other
 *        information needed for execution.
 */
class PrepareNonUniqueDocumentWorker(
    context: Context,
    workerParameters: WorkerParameters
) :
    PrepareUniqueDocumentWorker(context = context, workerParameters = workerParameters) {

    /**
     * Example: count 2 turns "scan.jpg" into "scan(2).jpg". A name with no dot repeats itself as
     * the extension, so "notes" becomes "notes(2).notes".
     */
    override fun generateNameForOriginalFile(fileName: String): String {
        // A missing count reads as 0, which falls back to the parent's name.
        val docsCount = inputData.getInt(KEY_INPUT_DOCS_COUNT, 0)

        return if (docsCount > 0) {
            val fileNameWithoutExtension = fileName.substringBeforeLast(".")
            "$fileNameWithoutExtension($docsCount).${fileName.substringAfterLast(".")}"
        } else {
            super.generateNameForOriginalFile(fileName)
        }
    }

    /**
     * Example: count 3 turns "photo.jpg" into "photo(3).pdf". A zero or negative count uses the
     * parent's rule instead.
     */
    override fun generateNameForPdf(fileName: String): String {
        val docsCount = inputData.getInt(KEY_INPUT_DOCS_COUNT, 0)

        return if (docsCount > 0) {
            val fileNameWithoutExtension = fileName.substringBeforeLast(".")
            "$fileNameWithoutExtension($docsCount).pdf"
        } else {
            super.generateNameForPdf(fileName)
        }
    }

    /* Do not delete copy which has an identical name */
    override fun postWork(planDoc: PlanDoc?) {}
}
