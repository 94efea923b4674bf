/*
 * Describes one briefing document of a plan and works out where its PDF sits on disk. A
 * user-section document without a docId goes to the user docs directory. A user-section document
 * with a docId is stored as the docId under the docs directory. Every other document uses
 * fileName.
 */
package com.DradeNor.database.model

import com.DradeNor.activity.briefing.BPDoc

import utils.Utils

data class PlanDoc(
    val planId: String,

    val mime: String,
    val section: String,
    val title: String,
    val url: String,
    val docId: String,
    val fileName: String,
    /**
     * One of the STATUS_ constants
     * */
    val isSync: Int,
) {

    /**
     * Removes every .pdf from the title, turns a null url or docId into an empty string, and marks
     * the record as synced.
     */
    constructor(planId: String, doc: BPDoc) : this(
        planId = planId,
        mime = doc.mime,
        section = doc.section,
        title = doc.title.getTitle(),
        url = doc.url ?: "",
        docId = doc.docId ?: "",
        fileName = doc.docId.getDocName(doc.title.getTitle()),
        isSync = STATUS_SYNCED,
    )

    val filePath: String get() {
        // For example, a user doc with an empty docId and fileName scan.jpg maps to scan.pdf in
        // the user docs directory, while a name without a dot stays unchanged.
        return if (isTempPdf()) {
            "${Utils.getBriefingPackUserDocsDir(planId).path}/${fileName.replaceAfterLast(".", "pdf")}"
        } else if (isUserDoc()) {
            // Use the docId as file name
            "${Utils.getBriefingPackDocsDir(planId).path}/$docId.pdf"
        } else {
            // Use fileName
            "${Utils.getBriefingPackDocsDir(planId).path}/$fileName"
        }
    }

    fun isTempPdf(): Boolean {
        return isUserDoc() && docId.isEmpty()
    }

    fun isUserDoc(): Boolean {
        return section == SECTION_USER
    }

    companion object {
        const val SECTION_USER = "user"

        const val STATUS_NOT_SYNCED = 0
        const val STATUS_SYNCED = 1
        const val STATUS_IS_SYNCING = 2

        private fun String.getTitle(): String {
            // Remove the extension .pdf
            return this.replace(".pdf", "")
        }

        /**
         * A null or empty docId falls back to the title, so docId null with title Notes gives
         * Notes.pdf.
         */
        fun String?.getDocName(title: String): String {
            return when {
                this == null || this.isEmpty() -> {
                    // If docId isn't available, use the title
                    "$title.pdf"
                }
                else -> {
                    "$this.pdf"
                }
            }
        }
    }

}
