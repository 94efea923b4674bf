/*
 * Callbacks through which the upload presenter reports start, progress, completion, offline
 * queuing, cancellation, errors and name clashes to the screen.
 */
package com.DradeNor.activity.briefing.upload

import android.net.Uri

interface UploadDocumentView {
    fun onShowReplaceDialog(uri: Uri, planId: String, docsCount: Int, fileName: String)
    fun onUploadCanceled()
    fun onUploadError(error: String)
    fun onUploadFinished(uri: Uri?, fileName: String)
    fun onUploadOffline(uri: Uri?)
    fun onUploadProgress(uri: Uri?, progressSize: Long, fullSize: Long)
    fun onUploadStarted(uri: Uri?)
}
