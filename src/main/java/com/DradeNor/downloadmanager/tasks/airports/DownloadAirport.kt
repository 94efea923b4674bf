/*
 * Downloads the PDF documents of one airport into local storage as a cancellable task and reports
 * progress and outcome to a StateListener. execute fires the start event and runs startTask.
 * startTask queues notam and weather jobs, loads the document list from the database (fetching it
 * from the server once if it is empty), checks free space, then downloads each PDF in turn through
 * download and downloadDocument. Each document is streamed into a file ending in an underscore and
 * renamed to its final .pdf name only after the stream ends. The mIsCanceling flag, set by stop or
 * by the free-space check, ends the work and silences every listener event from then on.
 */
package com.DradeNor.downloadmanager.tasks.airports

import lorrevio.App

import android.text.TextUtils
import android.util.Log

import apinew.jobs.LoginTokenJob
import apinew.rest.model.ApiRequestDownloadProduct
import apinew.rest.model.ApiResponseAirportDocs

import com.DradeNor.activity.airport.details.jobs.AirportStateInfo
import com.DradeNor.activity.airport.details.jobs.GetAirportDocsJob
import com.DradeNor.activity.airport.details.jobs.GetAirportNotamsJob
import com.DradeNor.activity.airport.details.jobs.GetAirportWeatherJob
import com.DradeNor.activity.airport.details.jobs.LoadAirportDocsJob
import com.DradeNor.activity.airport.list.AirportsPage
import com.DradeNor.database.Db
import com.DradeNor.database.SQL.AirportDocsSQL
import com.DradeNor.database.model.airports.Document
import com.DradeNor.database.model.airports.DocumentListItem
import com.DradeNor.database.model.airports.UUID
import com.DradeNor.downloadmanager.tasks.AbstractTaskExecutor
import com.DradeNor.downloadmanager.tasks.StateListener
import com.DradeNor.downloadmanager.tasks.TaskExecutor
import com.DradeNor.downloadmanager.tasks.TaskTypes
import com.DradeNor.files.utils.StorageUtils
import com.birbit.android.jobqueue.CancelReason
import com.birbit.android.jobqueue.TagConstraint

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking

import com.google.gson.Gson
import utils.CommonUrls
import utils.ConnectionDetector
import utils.LogUtils
import utils.Utils

/**
 * airportUrn is the key for every database call and download request here; airportId and
 * airportUrn are passed together to each listener callback.
 */
class DownloadAirport(
		val airportUrn: String,
		// Used by the listener to identify the airport
		val airportId: Int, airportName: String?,  email: String?,
		val stateListener: StateListener<Int, String >)
	:
		AbstractTaskExecutor(TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS,airportName,
				null,
				null, email) {

	companion object {
		@JvmField
		val TAG = DownloadAirport::class.java.simpleName
		/**
		 * Appended to the final path, so "123.pdf" is written as "123.pdf_" until the download
		 * completes, and a partial file never carries the .pdf name.
		 */
		const val TMP_FILE_SUFFIX = "_"
		const val PDF_FILE_SUFFIX = ".pdf"
		/**
		 * Used for both the connect and the read timeout of each request.
		 */
		const val TIMEOUT_MILLIS: Int = 20 * 1000
		const val NO_DOCUMENTS_PROVIDED = 0
		const val DOCUMENTS_PROVIDED = 1
		@JvmField
		val KEY_SECTION_ALL_DOCUMENTS = AirportsPage.PAGE_ALL.label.toUpperCase(Locale.US)
		/**
		 * Sending one doc downloaded
		 */
		const val DOCUMENT_DOWNLOADED = "DOCUMENT_DOWNLOADED"
		/**
		 * Error when the server answers that payment is required
		 */
		const val ERROR_NO_PERMISSION_PAYMENT_REQUIRED = "ERROR_NO_PERMISSION_PAYMENT_REQUIRED"

		const val ERROR_NOT_ENOUGH_FREE_SPACE = "not enough free space"
	}
	/**
	 * download runs each transfer with runBlocking on this single thread; stop closes it.
	 */
	val singleThreadDispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor()
			.asCoroutineDispatcher()
	/**
	 * Assigned by startTask only when a non-empty list was loaded, so null means no list was
	 * found.
	 */
	var documentList: List<DocumentListItem>? = null
	/**
	 * Counts finished documents; onTaskFinished uses it to decide whether the airport counts as
	 * installed.
	 */
	var downloadedDocumentCount  = 0
	/**
	 * Total is the sum of fileSize values, downloaded is the byte count of completed documents,
	 * and downloading adds the bytes read so far of the current one. These values are sent with
	 * every listener event.
	 */
	var airportDocumentsTotalSize = 0L
	var airportDocumentsDownloadedSize = 0L
	var airportDocumentsDownloadingSize = 0L
	/**
	 * Kept so that stop can cancel the request while it is running.
	 */
	var getAirportDocsJob: GetAirportDocsJob? = null

	override fun onTimerTick() {
	}

	@Throws(Exception::class)
	private fun checkURLConnection(urlConnection: HttpURLConnection): Int {
		// Returns 200 or 403. A 402 throws with ERROR_NO_PERMISSION_PAYMENT_REQUIRED as the
		// message, and any other code throws with the server's error body as the message. The
		// caller handles 403 by refreshing the token.
		val responseCode = urlConnection.responseCode
		if (responseCode != 200) {
			if (responseCode == 402) {
				// HTTP 402 Payment Required
				throw Exception(ERROR_NO_PERMISSION_PAYMENT_REQUIRED)
			} else if (responseCode == 403) {
				// HTTP 403 Forbidden ~ Invalid Access Token
			} else {
				// The error body is read line by line, with each line followed by a newline, so
				// the message keeps the server's line breaks.
				val bufferedReader = BufferedReader(InputStreamReader(urlConnection.errorStream))
				val stringBuilder = StringBuilder()
				while (true) {
					val line = bufferedReader.readLine() ?: break
					stringBuilder.append(line)
					stringBuilder.append('\n')
				}
				LogUtils.LOGD(TAG, "Error" + ":" + responseCode + '\n' + stringBuilder.toString())
				throw Exception(stringBuilder.toString())
			}
		}
		return responseCode
	}

	private fun deleteTargetFile(documentId: String): Boolean {
		val targetFile = File(getPath(documentId))
		// True when no final file is left, either because there was none or because it was
		// deleted.
		return !targetFile.exists() || targetFile.delete()
	}

	private fun deleteTmpFile(documentId: String): Boolean {
		val file = File(getPathTmp(documentId))
		return !file.exists() || file.delete()
	}

	/**
	 * @return true if downloaded successfully else return false
	 */
	private fun download(document: Document): Boolean {
		// If an existing final file cannot be deleted, nothing is downloaded and the result is
		// still true.
		return runBlocking(singleThreadDispatcher) {
			val docId = document.docid

			if (deleteTargetFile(docId)) {
				val documentSize = document.fileSize
				LogUtils.LOGD(TAG,
						"Starting downloading: " + document.docid + ", documentSize: " + documentSize
								.toString())
				var error: Exception? = null
				val downloaded = try {
					downloadDocument(docId, documentSize)
				} catch (e: Exception) {
					error = e
					false
				}
				// On failure the downloaded flag in the database is cleared and both files are
				// removed. An exception is rethrown so that execute reports an error; false is
				// left only for a cancelled download.
				if (!downloaded) {
					Db.getAirportDocsSQL().clearDocumentDownloaded(mUserEmail, airportUrn, docId)
					deleteTargetFile(docId)
					deleteTmpFile(docId)
					error?.let { throw it }
					return@runBlocking false
				}
			}
			return@runBlocking true
		}
	}

	/**
	 * Downoad a file [documentId].pdf to Storage/[CommonUrls.localPathPlates]
	 * @param documentId the document id.
	 * @param documentSize the expected size, only logged
	 * @return true if successfull else false
	 */
	private fun downloadDocument(documentId: String, documentSize: Long): Boolean {
		var inputStream: InputStream? = null
		var fos: FileOutputStream? = null
		var urlConnection: HttpURLConnection? = null
		try {
			// This URL is only logged; openUrlConnection builds its own.
			val url = URL(CommonUrls.url_product_download)
			val localFolder = File(Utils.getStorage() + CommonUrls.localPathPlates)
			if (!localFolder.exists())
				localFolder.mkdirs()

			val targetFilePath = getPathTmp(documentId)
			val targetFile = File(targetFilePath)
			// Removes a temporary file left by an earlier attempt before writing starts again.
			if (targetFile.exists()) {
				targetFile.delete()
			}
			val timeStarted = System.currentTimeMillis()
			LogUtils.LOGD(TAG, "download started")
			LogUtils.LOGD(TAG, "download url:" + url)

			try {
				// BEGIN Download
				urlConnection = openUrlConnection(documentId)
			} catch (e: Exception) {
				throw Exception(e.message)
			}

			try {
				// On 403 the token is refreshed with the stored refresh token and the request is
				// sent once more on a new connection.
				val responseCode = checkURLConnection(urlConnection!!)
				// Invalid access token
				if (403 == responseCode) {
					val refreshToken = App.getRestClient().refreshToken
					LoginTokenJob.httpTokenSync(refreshToken)
					urlConnection?.disconnect()
					urlConnection = openUrlConnection(documentId)
				}
			} catch (e: Exception) {
				urlConnection?.disconnect()
				throw Exception(e.message)
			}

			targetFile.createNewFile()
			var len = 0
			val buf: ByteArray

			fos = FileOutputStream(targetFile)
			inputStream = urlConnection!!.inputStream
			buf = ByteArray(8192)
			var baosLength = 0L
			// The stream is read in 8192-byte chunks, and cancellation is checked after each read.
			// Example: after a finished 1000-byte document, reading 300 bytes of the next gives
			// airportDocumentsDownloadingSize 1300.
			while (true) {
				val read = inputStream.read(buf)

				if (read != -1) {
					if (mIsCanceling) {
						inputStream.close()
						fos.close()
						return false
					}

					// len stays 0, so each chunk is written from the start of the buffer.
					fos.write(buf, len, read)
					baosLength += read
					airportDocumentsDownloadingSize = airportDocumentsDownloadedSize + baosLength
				} else {
					// At end of stream the bytes of this document join the completed total, and
					// replaceFile moves the temporary file to the .pdf name.
					airportDocumentsDownloadedSize += baosLength

					LogUtils.LOGD(TAG, "downloaded file name:" + targetFile.path)
					LogUtils.LOGD(TAG, "download ready in " + (System.currentTimeMillis() - timeStarted) / 1000 + " sec")
					LogUtils.LOGD(TAG, "downloaded: $baosLength bytes of $documentSize")

					replaceFile(documentId)
					break
				}
			}
		} catch (e: Exception) {
			LogUtils.LOGD(TAG, "Error: $e")
			// While cancelling, any exception becomes a plain false. Otherwise it is rethrown
			// carrying only its message.
			if (!mIsCanceling) {
				throw Exception(e.message)
			} else {
				LogUtils.LOGD(TAG, "canceling downloading documents..")
				return false
			}
		} finally {
			// Streams and the connection are closed on every path; failures while closing are only
			// logged.
			try {
				fos?.close()
				inputStream?.close()
				urlConnection?.disconnect()
			} catch (e2: Exception) {
				e2.printStackTrace()
				Log.d(TAG, "downloadDocument ERROR: " + e2.message)
			}

		}
		return true
	}

	private fun enoughSpace(requiredMB: Long): Boolean {
		val freeSpaceMB = StorageUtils.getAvailableSpaceWithCacheMB(Utils.getStorage())
		// Free space must be strictly greater than the requirement. startTask divides its total by
		// 1024 twice with integer division, so 3,500,000 becomes 3.
		return freeSpaceMB > requiredMB
	}

	/**
	 * Creates the storage folder as a side effect, so paths returned from here and from getPathTmp
	 * point into an existing folder.
	 */
	private fun getPath(documentId: String): String {
		val localFolder = File(Utils.getStorage() + CommonUrls.localPathPlates)
		if (!localFolder.exists())
			localFolder.mkdirs()

		return localFolder.absolutePath + "/" + documentId + PDF_FILE_SUFFIX
	}

	private fun getPathTmp(documentId: String): String = "${getPath(documentId)}$TMP_FILE_SUFFIX"

	/**
	 * Calculate the total size of a list of documents.
	 * @param documents List of document response from getDocs request
	 * @return the total size of the document list
	 */
	private fun getRequiredKb(documents: Collection<DocumentListItem>): Long {
		// If an exception occurs partway through the sum, it is logged and the partial sum is
		// returned.
		LogUtils.LOGD(TAG, "getRequiredKb for ${documents.size} documents")
		var requiredKb: Long = 0
		try {
			for (it in documents) {
				requiredKb += it.fileSize
			}
		} catch (e: Exception) {
			LogUtils.LOGD(TAG, e.message)
		}
		return requiredKb
	}

	private fun handleNotEnoughFreeSpace() {
		LogUtils.LOGD(TAG, "not enough free space to download airport's documents: Airport Urn: $airportUrn")
		LogUtils.LOGD(TAG, "canceling $TAG")
		// The error is sent before mIsCanceling is set, because every send method drops its event
		// once cancelling has begun.
		sendOnErrorEvent(ERROR_NOT_ENOUGH_FREE_SPACE)
		mIsCanceling = true
	}

	private fun onTaskFinished() {
		// Called after the download loop and also from the error path in execute, so an error
		// after at least one finished document still marks the airport installed.
		documentList?.let {
			// An empty list still marks the airport installed. A non-empty list with no
			// downloaded document does not, nor does a list that was never loaded (null).
			if (!it.isEmpty() && downloadedDocumentCount <= 0) {
				return
			}
		} ?: return
		setInstalledFlag()
	}

	@Throws(IOException::class)
	private fun openUrlConnection(documentId: String): HttpURLConnection {
		val url = URL(CommonUrls.url_product_download)
		val urlConnection = url.openConnection() as HttpURLConnection
		urlConnection.connectTimeout = TIMEOUT_MILLIS
		urlConnection.readTimeout = TIMEOUT_MILLIS
		// POST request with a JSON body holding the document id parsed as a Long; a non-numeric id
		// throws NumberFormatException before anything is written. The raw access token goes into
		// the Authorization header.
		urlConnection.requestMethod = "POST"

		urlConnection.setRequestProperty("Content-Type", "application/json")
		urlConnection.setRequestProperty("Authorization", App.getRestClient().getAccessToken())
		urlConnection.setRequestProperty("X-API-Version", "1.4")
		urlConnection.doOutput = true
		urlConnection.doInput = true

		val productId = java.lang.Long.valueOf(documentId)!!
		val request = ApiRequestDownloadProduct(productId)
		val body = Gson().toJson(request)

		// The body is written and the stream closed before connect. If writing fails, the stream
		// and connection are closed and the IOException is rethrown.
		val outputStream = urlConnection.outputStream
		try {
			outputStream.write(body.toByteArray(Charset.forName("UTF-8")))
			outputStream.close()
		} catch (e: IOException) {
			try {
				outputStream.close()
			} catch (ignored: IOException) {
			}
			urlConnection.disconnect()
			throw e
		}

		urlConnection.connect()

		return urlConnection
	}

	/**
	 * Replace the original file with the downloaded temporary one.
	 */
	private fun replaceFile(documentId: String) {
		val filePath = getPath(documentId)
		val filePathTmp = getPathTmp(documentId)
		val file = File(filePath)
		val fileTmp = File(filePathTmp)
		var isRemoved = true

		// If the old file cannot be deleted, the temporary file stays where it is and the failure
		// is only logged.
		if (file.exists()) {
			LogUtils.LOGD(TAG, "origin file exist: $file")
			isRemoved = file.delete()
		}
		try {
			if (isRemoved) {
				LogUtils.LOGD(TAG, "origin file deleted: $filePath")
				fileTmp.renameTo(file)
			} else {
				LogUtils.LOGD(TAG, "Can't replace origin file: $filePath with with tmp file: $filePathTmp")
			}
		} catch (e: Exception) {
			LogUtils.LOGD(TAG, "Can't replace origin file: $filePath with with tmp file: $filePathTmp: " + e.message)
		}
	}


	private fun sendDocumentDownloadedEvent(documentId: Int)
	{
		if(mIsCanceling) {
			return
		}
		// The progress event is sent twice, first keyed by the airport id, then by the id that
		// UUID.generateId gives for the document.
		stateListener.inProgress(airportId, airportUrn, DOCUMENT_DOWNLOADED, airportDocumentsDownloadingSize, airportDocumentsTotalSize)
		stateListener.inProgress(documentId, airportUrn, DOCUMENT_DOWNLOADED, airportDocumentsDownloadingSize, airportDocumentsTotalSize)
		LogUtils.LOGD(TAG, "Sending: " +documentId)
	}

	private fun sendOnErrorEvent(message: String?)
	{
		if(mIsCanceling) {
			return
		}
		// The task is stopped in the base class before the listener hears of the error; once
		// cancelling has begun, nothing is sent.
		super.stop()
		stateListener.onError(airportId, airportUrn, message, airportDocumentsDownloadingSize, airportDocumentsTotalSize)
	}

	private fun sendOnFinishEvent()
	{
		if(mIsCanceling) {
			return
		}
		super.stop()
		stateListener.onFinish(airportId, airportUrn, airportDocumentsDownloadingSize, airportDocumentsTotalSize)
	}

	private fun sendOnStartEvent() {
		if(mIsCanceling) {
			return
		}
		stateListener.onStart(airportId, airportUrn)
	}

	private fun sendOnStoppedEvent()
	{
		if(mIsCanceling) {
			return
		}
		super.stop()
		stateListener.onStopped(airportId, airportUrn)
	}

	private fun setInstalledFlag() {
		if (mIsCanceling) {
			LogUtils.LOGD(TAG, "setInstalledFlag: canceled")
			return
		}
		// Any existing installed record is removed before it is set again.
		Db.getAirportDocsSQL().removeAirportInstalled(mUserEmail, airportUrn)
		Db.getAirportDocsSQL().setAirportInstalled(mUserEmail, airportUrn)
		LogUtils.LOGD(TAG, "FINISHED and MARKED as INSTALLED: " + airportUrn)
	}

	/**
	 * Downloads the airport's documents, returns when the task is finished.
	 * @return true if all documents were handled or there was nothing to download,
	 * false if the host is not reachable, the task was canceled or a download failed
	 */
	private fun startTask(): Boolean {
		val startCalendar = Calendar.getInstance()
		val startTimeMillis = startCalendar.timeInMillis
		LogUtils.LOGD("Job", "$TAG Run")

		// A host that cannot be reached ends the task with an error event before any job is
		// queued.
		if (!ConnectionDetector.isReachablePingHost()) {
			sendOnErrorEvent("Endpoint is not reachable.\nPlease check your internet connection")
			return false
		}
		if (mIsCanceling) {
			LogUtils.LOGD(TAG, "canceling: $airportUrn")
			return false
		}

		// Notam and weather requests are queued in the background and do not block the downloads;
		// stop cancels them by tag.
		App.getImportantJobManager().addJobInBackground(GetAirportNotamsJob(airportUrn))
		App.getImportantJobManager().addJobInBackground(GetAirportWeatherJob(airportUrn))

		// getting document list
		var airportDocsState: AirportStateInfo? = LoadAirportDocsJob.doWork(mUserEmail, airportUrn,
				AirportDocsSQL.ALL_OUTDATED_STATES)
		var map = airportDocsState?.documents
		var documents = map?.get(KEY_SECTION_ALL_DOCUMENTS)
		// If the local database has no documents, the list is requested from the server
		// synchronously, the response is stored, and the list is loaded again.
		if (documents == null || documents.size == 0) {
			getAirportDocsJob = GetAirportDocsJob(NO_DOCUMENTS_PROVIDED, mUserEmail, airportUrn)
			val response: ApiResponseAirportDocs? = getAirportDocsJob?.onExecuteRequest()
			getAirportDocsJob?.onHandleResponse(response)

			airportDocsState = LoadAirportDocsJob.doWork(mUserEmail, airportUrn,
					AirportDocsSQL.ALL_OUTDATED_STATES)
			map = airportDocsState?.documents
		}
		documents = map?.get(KEY_SECTION_ALL_DOCUMENTS)
		if (map != null
				&& !map.isEmpty()
				&& documents != null
				&& documents.size > 0) {
			// Update the downloader with airport documents
			this.documentList = documents
		}

		// Check that document list has not been anything
		documentList?.let {
			if (it.isEmpty()) {
				setInstalledFlag()
				return true
			}
			// Progress totals are reset here, so each run reports from zero.
			airportDocumentsTotalSize = getRequiredKb(it)
			airportDocumentsDownloadedSize = 0
			airportDocumentsDownloadingSize = 0

			LogUtils.LOGD(TAG, "required: ${airportDocumentsTotalSize}Kb")
			if (!enoughSpace(airportDocumentsTotalSize / 1024 / 1024)) {
				handleNotEnoughFreeSpace()
				// Stop Download Task
				return false
			}
			// Downloading documents
			downloadedDocumentCount = 0
			LogUtils.LOGD(TAG, "starting downloading: $airportUrn")

			for (document in it) {
				// Only documents whose original name ends in ".pdf", in any letter case, are
				// downloaded; others are skipped without counting.
				if (TextUtils.isEmpty(document.origFileName) || !document.origFileName!!.toLowerCase().endsWith(PDF_FILE_SUFFIX)) {
					LogUtils.LOGD(TAG, "Skipping Not supported file: " + document.origFileName)
					continue
				}
				// A false result ends the task with false, and execute then reports it as stopped.
				// An exception thrown by download propagates to execute instead.
				if (download(document)) {
					Db.getAirportDocsSQL().setDocumentDownloaded(airportUrn, document)
					sendDocumentDownloadedEvent(UUID.generateId(document.docid))
					downloadedDocumentCount++
				} else {
					// download canceled
					return false
				}
			}
			onTaskFinished()
			val endCalendar = Calendar.getInstance()
			val endTimeMillis = endCalendar.timeInMillis
			val executionTime = endTimeMillis - startTimeMillis
			LogUtils.LOGD("Job", "$TAG Finished in ${executionTime}ms")

			return true
		}
		// When no list could be loaded at all, the airport is still marked installed and the task
		// counts as finished.
		setInstalledFlag()
		return true
	}


	override fun execute(): Int {
		return try {
			// A missing airport causes a NullPointerException here, which takes the error path.
			// Results: true from startTask gives FINISHED, false gives CANCELED, and any exception
			// gives ERROR.
			val airport = Db.getAirportDocsSQL().getAirportByUrn(airportUrn)!!
			setTaskInfo(airport.name)

			sendOnStartEvent()

			if (startTask()) {
				cancelTimer()
				sendOnFinishEvent()
				TaskExecutor.RESULT_FINISHED
			} else {
				cancelTimer()
				sendOnStoppedEvent()
				TaskExecutor.RESULT_CANCELED
			}
		} catch (e: Exception) {
			onTaskFinished()
			cancelTimer()
			sendOnErrorEvent(e.message)
			TaskExecutor.RESULT_ERROR
		}
	}

	override fun stop(deleteTmpFiles: Boolean) {
		// The stopped event is sent first, while mIsCanceling may still be false, because every
		// event is dropped once it is set. Then the dispatcher is closed, pending jobs are
		// cancelled, and the flag is set.
		sendOnStoppedEvent()

		super.stop(deleteTmpFiles)

		singleThreadDispatcher.close()
		getAirportDocsJob?.onCancel(CancelReason.CANCELLED_WHILE_RUNNING, null)
		App.getImportantJobManager().cancelJobsInBackground(null, TagConstraint.ALL, GetAirportNotamsJob.TAG)
		App.getImportantJobManager().cancelJobsInBackground(null, TagConstraint.ALL, GetAirportWeatherJob.TAG)
		mIsCanceling = true
		super.stop()
		try {
			// Temporary files of listed documents are always removed. With deleteTmpFiles,
			// finished .pdf files and their downloaded flags in the database are removed too.
			if (documentList != null && !documentList!!.isEmpty()) {
				for (post in documentList!!) {
					val docId: String? = post.docid
					if (TextUtils.isEmpty(docId)) {
						continue
					}
					val tmpFile = File(getPathTmp(docId!!))
					if (tmpFile.exists()) {
						tmpFile.delete()
					}
					if (deleteTmpFiles) {
						LogUtils.LOGD(TAG, "Deleting: " + docId)
						Db.getAirportDocsSQL().clearDocumentDownloaded(mUserEmail, airportUrn, docId)
						val origFile = File(getPath(docId))
						if (origFile.exists()) {
							origFile.delete()
						}
					}
				}
			}
		} catch (e: Exception) {
			LogUtils.LOGD(TAG, "onStop| " + e.message)
		}
	}
}
