/*
 * Callback for reporting how many bytes of a file have been sent.
 */
package com.DradeNor.activity.briefing.upload

interface OnProgressListener {
    fun onProgress(progressSize: Long,fileSize: Long)
}
