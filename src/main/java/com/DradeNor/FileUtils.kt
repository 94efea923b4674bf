/*
 * Provides file helpers for app storage: creating empty cache files, finding a URI's MIME type
 * from the content resolver or from its extension, and renaming briefing pack folders under the
 * directory Utils returns.
 */
package com.DradeNor

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import java.io.File
import java.net.URLEncoder
import java.util.Locale

import utils.Utils

fun createTempImageFile(context: Context, fileName: String): File {
    val newFile = File(context.cacheDir, fileName)
    // createNewFile returns false if the file already exists, so an existing file is reused as it
    // is.
    newFile.createNewFile()
    return newFile
}

fun getMimeType(context: Context, uri: Uri): String {
    val mimeType = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        context.contentResolver.getType(uri)
    } else {
        val fileExtension: String = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(uri.toString(), "UTF-8"))
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase(Locale.US))
    }
    // An unknown type becomes an empty string, never null.
    return mimeType ?: ""
}

fun renameBriefingPack(oldDirName: String, newDirName: String) {
    val dir = File(Utils.getBriefingPackDocsDir(), oldDirName)
    if (dir.exists()) {
        dir.renameTo(Utils.getBriefingPackDocsDir(newDirName))
    }
}
