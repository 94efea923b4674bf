/*
 * Streams a file as an OkHttp request body and reports the running total of bytes written to an
 * optional listener after each chunk. The length comes from the file on disk, and the media type
 * is parsed from the given MIME string.
 */
package com.DradeNor.activity.briefing.upload

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class RequestBodyProgress : RequestBody {
    private val file: File
    private val onProgressListener: OnProgressListener?
    private val mimeType: String

    companion object {
        const val BUFFER_SIZE = 4096
    }

    constructor(
        file: File,
        onProgressListener: OnProgressListener?,
        mimeType: String
    ) : super() {
        this.file = file
        this.onProgressListener = onProgressListener
        this.mimeType = mimeType
    }

    override fun contentLength(): Long {
        return file.length()
    }

    override fun contentType(): MediaType? {
        // Yields null when the string is not a valid media type.
        return mimeType.toMediaTypeOrNull()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val buffer = ByteArray(BUFFER_SIZE)
        // This is a local variable, so each writeTo call restarts the count from zero.
        var uploaded = 0L

        FileInputStream(file).use { input ->
            var read = 0
            while (input.read(buffer).also { read = it } != -1) {
                sink.write(buffer, 0, read)
                uploaded += read
                // With a 10,000-byte file the listener sees 4096, 8192 and 10000, each against a
                // total of 10000.
                onProgressListener?.onProgress(uploaded,contentLength())
            }
        }
    }
}
