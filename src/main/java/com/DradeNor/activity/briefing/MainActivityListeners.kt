/*
 * Navigation callbacks for the host activity: opening a PDF out of a file list, and opening a
 * quick file by flight key in several template modes.
 */
package com.DradeNor.activity.briefing

import com.radaee.reader.FileInfo

interface MainActivityListeners
{

	fun openPdf(allFilesNames: ArrayList<FileInfo>, fileName: String, parentDir: String, viewOnly: Boolean)

	fun openQuickFile(flightPk: Int)
	fun openQuickFileUseTemplate(flightPk: Int)
	fun openQuickFileEditTemplate(flightPk: Int)
	fun openQuickFileReuse(flightPk: Int)
	fun openQuickFileCopyTemplate(flightPk: Int, newTemplateName: String)
}
