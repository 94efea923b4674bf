/*
 * Manages a cache directory whose subfolders are named by UTC time stamps, and deletes folders
 * older than a validity window given in hours. The constructor scans the directory and creates it
 * if it is missing. actionClean parses each folder name as a date, picks the expired ones and
 * deletes them, telling an optional listener about each folder before it is deleted.
 * getCacheRootDir and isNotEmpty also create the folder they are asked about if it does not exist.
 */
package com.DradeNor.globe.wg.layers.weather

import androidx.annotation.IntDef
import androidx.annotation.NonNull
import androidx.annotation.VisibleForTesting
import utils.LogUtils
import java.io.File

class CacheManagerImpl(private val hours: Int, private val cacheDir: String) : CacheManager {
    private var deleteListener: CacheManager.OnDeleteListener? = null

    companion object {
        const val TAG = "CacheManager"
        const val VALIDITY_HOURS_OFF = -1
        const val VALIDITY_HOURS_48 = 48

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(VALIDITY_HOURS_OFF, VALIDITY_HOURS_OFF, VALIDITY_HOURS_48)
        annotation class CacheValidity
    }

    /**
     * The result is discarded; this call only makes sure cacheDir exists from construction on.
     */
    init {
        scanFolders()
    }

    /**
     * For 48 hours this gives 48 * 3,600,000 = 172,800,000 ms.
     */
    private fun toMilliseconds(hours: Int): Int {
        return hours * 60 * 60 * 1000
    }

    /**
     * Scans cacheDir and returns the names of its entries
     * FOR PRIVATE USE and TEST ONLY!!!!
     * */
    @NonNull
    @VisibleForTesting
    fun scanFolders(): List<String> {
        val folderList = mutableListOf<String>()
        val cacheDir = File(cacheDir)

        // A missing directory is created and reported as empty rather than listed.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
            return folderList
        }

        // listFiles returns null on an I/O failure, which leaves the list empty.
        cacheDir.listFiles()?.forEach { folderList.add(it.name) }
        return folderList
    }

    private fun deleteFolder(toDelete: String) {
        val targetFolder = File(cacheDir + "/" + toDelete)
        LogUtils.LOGD(TAG, "trying to delete:" + targetFolder.absoluteFile)
        // The listener hears about the folder before deletion, whether or not the deletion
        // succeeds.
        deleteListener?.onDelete(toDelete)
        if (targetFolder.deleteRecursively()) LogUtils.LOGD(TAG, targetFolder.absoluteFile.toString() + " is deleted")
        else LogUtils.LOGD(TAG, targetFolder.absoluteFile.toString() + " can't delete this directory")
    }

    private fun deleteFolders(listToDelete: List<String>?) {
        listToDelete?.forEach { deleteFolder(it) }
    }

    override fun actionClean(time: Long): List<String> {
        // VALIDITY_HOURS_OFF (-1) turns expiry off, so nothing is scanned or deleted.
        if (hours == VALIDITY_HOURS_OFF) {
            LogUtils.LOGD(TAG, "Cache validity is OFF")
            return emptyList()
        }

        val folderList = scanFolders()
        var resultList = emptyList<String>()
        try {
            val folderListParsedDates = folderList.map { DateTimeUtils.dateTimeStrToDate(it) }
            // A folder expires when its time stamp plus the window is earlier than time; with 48
            // hours, a folder stamped at t is deleted once time exceeds t + 172,800,000.
            val folderForDeletion = folderListParsedDates.filter { (it.time + toMilliseconds(hours)) < time }
            // Deletion targets are rebuilt by formatting the parsed dates, so they match only
            // folder names written exactly in the date pattern.
            resultList = folderForDeletion.mapNotNull { DateTimeUtils.dateDateToTimeString(it) }
            deleteFolders(resultList)
        } catch (e: Exception) {
            // something went wrong clear data
            deleteFolders(folderList)
            resultList = emptyList()
        }
        return resultList
    }

    override fun compareTimePoints(foldersA: List<String>, foldersB: List<String>): List<String> {
        val filtered = foldersB.toMutableList()
        // The result is foldersB minus everything in foldersA, in B's order; A=[t1,t2] and
        // B=[t2,t3] give [t3].
        filtered.removeAll(foldersA)
        return filtered
    }

    override fun getCacheRootDir(folder: String): File {
        val andVideoCacheDir = File(cacheDir + "/" + folder)
        if (!andVideoCacheDir.exists()) {
            andVideoCacheDir.mkdirs()
        }
        return andVideoCacheDir
    }

    override fun getCachedTimePoint(): List<String> = scanFolders()

    override fun setOnDeleteListener(listener: CacheManager.OnDeleteListener) {
        this.deleteListener = listener
    }

    override fun isNotEmpty(folder: String): Boolean {
        // This creates the folder when it is missing, so asking about an absent folder leaves an
        // empty one behind and returns false.
        val rootDir = getCacheRootDir(folder)
        val files = rootDir.list()
        return files?.isNotEmpty() == true
    }
}
