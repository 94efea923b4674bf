/*
 * Logs in to a remote service with a form POST, then downloads a PDF with the same OkHttp client,
 * so the session cookies held by its in-memory CookieManager go with the download request. run
 * works out a file name, checks onStopped before each network step and during copying, and writes
 * the body into the app cache directory. It returns the saved file name, or an empty string on
 * cancel, a rejected name, a content type other than PDF or octet-stream, or any exception.
 */
package com.DradeNor.webview

import lorrevio.App
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.DradeNor.activity.briefing.upload.workers.UploadDocumentTask
import java.io.File
import java.io.FileOutputStream
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import utils.CommonUrls
import utils.ConnectionDetector
import utils.Constants
import utils.LogUtils.LOGE
import utils.LogUtils.LOGI

/**
 * onStopped is polled, not awaited, so a stop takes effect only at the next check.
 */
internal class FileDownload(val onStopped: UploadDocumentTask.Companion.OnStopped, val loginEmail: String, val loginPassword: String, val pdfFileUrlToDownload: String, val guessFileName: String?) {

    companion object {
        private const val OCTET_CONTENT_TYPE = "application/octet-stream"
        private const val PDF_CONTENT_TYPE = "application/pdf"
        private const val DEFAULT_PDF_FILE_NAME = "file.pdf"
        val TAG = FileDownload::class.java.simpleName
    }

    fun run(): String {
        // The name comes from guessFileName first, then the DocumentFile name or
        // DEFAULT_PDF_FILE_NAME, then the URI text from its last slash on, keeping the slash:
        // ".../docs/a.pdf" gives "/a.pdf".
        var fileName = guessFileName
        if (fileName.isNullOrEmpty()) {
            val pdfUriWrapper = Uri.parse(pdfFileUrlToDownload)
            val file = DocumentFile.fromSingleUri(App.getAppContext(), pdfUriWrapper)
            if (file != null) {
                fileName = file.name ?: DEFAULT_PDF_FILE_NAME
            } else {
                fileName = pdfUriWrapper.toString().substring(pdfUriWrapper.toString().lastIndexOf("/"))
            }
        }

        LOGI(TAG, pdfFileUrlToDownload)
        try {
            // canceled
            if (onStopped.isStopped) {
                LOGI(TAG, "Canceled")
                return ""
            }

            // authorize
            val loginUrl: String = CommonUrls.remote_login
            val loginForm = FormBody.Builder().add("login", loginEmail).add("password", loginPassword).build()
            val cookieManager = CookieManager()
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
            var client = OkHttpClient.Builder().cookieJar(JavaNetCookieJar(cookieManager))
            client.followRedirects(true)
            client.followSslRedirects(true)
            client.readTimeout(2, TimeUnit.MINUTES)
            client.connectTimeout(2, TimeUnit.MINUTES)
            var okHttpClient = client.build()
            var request: Request = Request.Builder().url(loginUrl).post(loginForm).addHeader("cache-control", "no-cache").addHeader("User-Agent", Constants.HTTP_HEADER_USER_AGENT).build()
            // Only the cookies from the login response are needed, so the response is closed at
            // once without reading its body.
            okHttpClient.newCall(request).execute().close()

            // canceled
            if (onStopped.isStopped) {
                LOGI(TAG, "Canceled")
                return ""
            }

            // download file
            request = Request.Builder().addHeader("cache-control", "no-cache").addHeader("User-Agent", Constants.HTTP_HEADER_USER_AGENT).url(pdfFileUrlToDownload).get().build()
            val downloadResponse= okHttpClient.newCall(request).execute()

            // canceled
            if (onStopped.isStopped) {
                LOGI(TAG, "Canceled")
                return ""
            }

            val cacheDir = App.getAppContext().cacheDir
            val file = File(cacheDir, fileName)
            // Names that resolve outside the cache directory, such as one with "../" segments,
            // make run return an empty string.
            if (!file.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                LOGE(TAG, "Invalid file name: $fileName")
                return ""
            }
            // Removes an earlier file of the same name, so if the content type is rejected no file
            // exists and the check below returns an empty string.
            if (file.exists()) file.delete()

            try {
                val mimeType = downloadResponse.header("Content-Type")
                LOGE(TAG, "Content-Type: $mimeType")

                if (mimeType != null && ((mimeType.equals(PDF_CONTENT_TYPE, ignoreCase = true)) || mimeType.equals(OCTET_CONTENT_TYPE, ignoreCase = true))) {
                    val input = downloadResponse.body!!.byteStream()
                    val output = FileOutputStream(file)
                    val bufferSize = 1024
                    val buffer = ByteArray(bufferSize)
                    var len: Int
                    // Copies in 1024-byte chunks; a stop breaks the loop and leaves a partial
                    // file, which is deleted just below.
                    while (input.read(buffer).also { len = it } != -1) {
                        if (onStopped.isStopped) {
                            break
                        }
                        output.write(buffer, 0, len)
                    }
                    // Deleting here when stopped or offline after the copy makes the exists check
                    // fail, so run returns an empty string.
                    if (onStopped.isStopped || !ConnectionDetector.isConnectedToInternet()) {
                        file.delete()
                    }
                    output.flush()
                    output.close()
                    input.close()
                }
                if (!file.exists()) return ""
            } catch (e: java.lang.Exception) {
                LOGE(TAG, e.message)
                file.delete()
                return ""
            }
        } catch (ex: Exception) {
            LOGE(TAG, ex.message)
            return ""
        }
        LOGI(TAG, "Downloaded: $fileName")
        // fileName is non-null here because every branch above assigns it a non-null value.
        return fileName!!
    }
}
