package com.DradeNor.globe.wg.layers.weather

import java.io.File

/**
 * Cache folders are named by time points in the DateTimeUtils format.
 */
interface CacheManager {
    /**
     * Returns list cached folders which should be deleted
     * */
    fun actionClean(time: Long): List<String>

    /**
     * Compare two time point lists
     * Returns list of time points needed to be added
     * */
    fun compareTimePoints(foldersA: List<String>, foldersB: List<String>): List<String>

    /**
     * Return path to folder
     * */
    fun getCacheRootDir(folder: String): File

    /**
     * Gives list of cached folders
     * */
    fun getCachedTimePoint(): List<String>

    /**
     * Checks if folder is not empty
     * */
    fun isNotEmpty(folder: String): Boolean

    /**
     * The listener is called with the folder name just before that folder is removed.
     */
    fun setOnDeleteListener(listener: OnDeleteListener)

    interface OnDeleteListener {
        fun onDelete(folder: String)
    }
}
