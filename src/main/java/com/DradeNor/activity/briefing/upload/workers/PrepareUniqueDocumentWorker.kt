package com.DradeNor.activity.briefing.upload.workers

import android.content.Context
import android.net.Uri

import androidx.documentfile.provider.DocumentFile
import androidx.exifinterface.media.ExifInterface
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import apinew.jobs.BriefingPackJob
import apinew.rest.HttpWrapper
import apinew.rest.model.ApiRequestDeleteUserDoc

import com.DradeNor.database.Db
import com.DradeNor.database.model.PlanDoc
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.pdf.PdfWriter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

import utils.LogUtils.LOGD
import utils.Utils

/**
 * Worker responsible for preparing a file for upload by copying it to internal storage and, for
 * files that are not PDFs, also creating a PDF from the image.
 *
 * After the file is prepared and marked as pending for upload, an earlier user document with the
 * same title is removed (see [postWork]).
 *
 * @param context The application context used to access system services and resources.
 * @param workerParameters The parameters passed to the worker, containing input data and other
 *        information needed for execution.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class PrepareUniqueDocumentWorker(
    context: Context,
    private val workerParameters: WorkerParameters
) :
    Worker(context, workerParameters) {


    /**
     * Retrieves the rotation angle of an image based on its EXIF metadata.
     *
     * @param imageUri The URI of the image from which to extract the rotation information.
     * @return A [Float] representing the rotation in degrees, where:
     *  - `-90` is returned for [ExifInterface.ORIENTATION_ROTATE_90],
     *  - `180` is returned for [ExifInterface.ORIENTATION_ROTATE_180],
     *  - `-270` is returned for [ExifInterface.ORIENTATION_ROTATE_270],
     *  - `0` is returned for any other orientation or when the EXIF data cannot be read.
     *
     * @see [ExifInterface] for details on how orientation is handled.
     */
    private fun calculateImageRotation(imageUri: Uri): Float {
        var inputStream: InputStream? = null
        var rotation = 0.0f
        try {
            inputStream = applicationContext.contentResolver.openInputStream(imageUri)
            // A null stream throws NullPointerException, which the IOException catch does not
            // cover, so it reaches doWork's catch.
            val exif = ExifInterface(inputStream!!)
            when (exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )) {
                // Mirrored and transverse orientations fall through to 0. The result decides which
                // side createPdfFileFromImage scales against.
                ExifInterface.ORIENTATION_ROTATE_90 -> rotation = -90f

                ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> rotation = -270f

                else -> rotation = 0f
            }
        } catch (e: IOException) {
            // Unreadable EXIF data leaves the rotation at 0
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                // Ignore
            }
        }
        return rotation
    }

    /**
     * Copies the file from the given URI to internal storage under a user documents directory.
     *
     * @param fileUri The URI of the file to be copied.
     * @param planId The ID of the plan associated with the document.
     * @param updatedFileName The name of the file to be saved in internal storage.
     * @return The [File] object representing the copied file in internal storage.
     */
    private fun copyFileToInternalStorage(
        fileUri: Uri,
        planId: String,
        updatedFileName: String
    ): File {

        // The name is validated before any stream is opened, so a rejected name creates no file.
        val imageFile = userDocsFile(planId, updatedFileName)
        // If the resolver returns no stream, the output file is still created, left empty and
        // returned.
        FileOutputStream(imageFile).use { outputStream ->
            applicationContext.contentResolver.openInputStream(fileUri)?.use {
                val buffer = ByteArray(8 * 1024)
                var bytesRead: Int
                // read returns -1 only at end of stream. A zero-byte read just loops.
                while (it.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            }
            outputStream.flush()
        }

        LOGD(TAG, "file: ${imageFile.absolutePath}")
        return imageFile
    }

    /**
     * Creates a PDF file from the given image URI and saves it under a user documents directory.
     *
     * @param imageUri The URI of the image to be converted to PDF.
     * @param planId The ID of the plan associated with the document.
     * @param updatedPdfFileName The name of the resulting PDF file to be saved in internal storage.
     * @return The [File] object representing the created PDF file.
     */
    private fun createPdfFileFromImage(
        imageUri: Uri,
        planId: String,
        updatedPdfFileName: String
    ): File {


        val pdfFile = userDocsFile(planId, updatedPdfFileName)
        // An existing file is not an error: createNewFile returns false, and the stream below
        // truncates it.
        pdfFile.createNewFile()

        // The image goes to a cache file first because Image.getInstance is given a file path, not
        // the content URI.
        val tempImage = createTempImage(imageUri)

        val document = Document(PageSize.A4)
        FileOutputStream(pdfFile).use { fileOutputStream ->
            try {
                // The writer must be attached before open(), or added content never reaches the
                // stream.
                PdfWriter.getInstance(document, fileOutputStream)
                document.open()

                // Add image to PDF
                val image = Image.getInstance(tempImage.absolutePath)
                val rotation = calculateImageRotation(imageUri)
                // For 0 and 180 the image keeps its orientation, so its width is the horizontal
                // extent; for -90 and -270 it is turned, so image.height is.
                val imageHeight = if (rotation == 0f || rotation == 180f) image.width else image.height
                // Example: A4 is 595 pt wide and iText's default margins are 36 pt each, leaving
                // 523 pt. An image 1046 px across on the page is scaled to 50%, so it fills the
                // usable width.
                val percentage =
                    ((document.pageSize.width - document.leftMargin() - document.rightMargin()) / imageHeight) * 100
                image.scalePercent(percentage)
                image.setRotationDegrees(rotation)
                document.add(image)
            } finally {
                // Close document
                document.close()
            }
        }


        // The cache file has a fixed name and is deleted and recreated on the next call, so only
        // one copy lingers.
        tempImage.deleteOnExit()

        LOGD(TAG, "pdfFile: ${pdfFile.absolutePath}")

        return pdfFile
    }

    /**
     * Resolves a file directly inside the user documents directory of the given plan.
     *
     * @throws IOException if the name does not denote a file directly inside that directory.
     */
    private fun userDocsFile(planId: String, name: String): File {
        val baseDir = Utils.getBriefingPackUserDocsDir(planId)
        val file = File(baseDir, name)
        val canonicalBase = File(baseDir, "").canonicalFile
        // Comparing canonical parents rejects "../x.pdf", nested names like "a/b.pdf" and an
        // existing symlink that resolves elsewhere. An empty name fails too, because it resolves
        // to the base directory, whose parent is not the base.
        if (file.canonicalFile.parentFile != canonicalBase) {
            throw IOException("Invalid file name: $name")
        }
        return file
    }

    /**
     * Creates a temporary image from the given image URI.
     *
     * @param imageUri The URI of the image to be copied.
     * @return The [File] object representing the temporary image file.
     */
    private fun createTempImage(imageUri: Uri): File {
        val cacheDir = applicationContext.cacheDir
        val tempImage = File(cacheDir, "tempImage.jpg")

        // Deleting first guarantees an empty file. If the resolver returns no stream, it stays
        // empty.
        if (tempImage.exists()) {
            tempImage.delete()
        }
        tempImage.createNewFile()

        val buffer = ByteArray(8 * 1024)
        applicationContext.contentResolver.openInputStream(imageUri)?.use { inputStream ->
            FileOutputStream(tempImage).use { outputStream ->
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            }
        }
        return tempImage
    }

    /**
     * Marks the prepared file to be uploaded later by saving a record in the database.
     *
     * @param planId The ID of the plan associated with the document.
     * @param pdfFile The [File] object representing the file to be uploaded.
     */
    private fun markFileAsPendingForUpload(planId: String, pdfFile: File) {
        // Title and file name are both the stored file name; the empty docId marks a document not
        // uploaded yet. The record is saved as PDF whatever the input type was.
        Db.getBriefingPackDocsSQL().insertOrUpdateByTitle(
            PlanDoc(
                planId = planId,
                mime = pdfMimeType,
                section = "user",
                title = pdfFile.name,
                url = "",
                docId = "",
                fileName = pdfFile.name,
                isSync = PlanDoc.STATUS_NOT_SYNCED
            )
        )
    }

    /**
     * Copies a file to internal storage. If the file is not a PDF, a PDF is also created from it
     * before the original file is copied.
     * If the file is already a PDF, it is only copied to internal storage.
     *
     * @param fileUri The URI of the file to be prepared.
     * @param planId The plan ID associated with the file.
     * @param mimeType The MIME type of the file (e.g., "application/pdf").
     * @param generatePdfFile A flag passed with the input data; files that are not PDFs are handled the same way either way.
     * @param fileName The name of the original file.
     * @return The [File] object representing the copy of the original file in internal storage.
     */
    private fun prepareDataForUpload(
        fileUri: Uri,
        planId: String,
        mimeType: String,
        generatePdfFile: Boolean,
        fileName: String
    ): File {
        // Both names are computed up front through overridable hooks. For "scan.jpg" the base
        // gives "scan.jpg" and "scan.pdf".
        val updatedFileName = generateNameForOriginalFile(fileName)
        val updatedPdfFileName = generateNameForPdf(fileName)

        // The returned file is always the copy of the original. For other types the PDF is written
        // beside it in the same directory but not returned.
        return if (mimeType == pdfMimeType) {
            copyFileToInternalStorage(fileUri, planId, updatedFileName)
        } else if (generatePdfFile) {
            createPdfFileFromImage(fileUri, planId, updatedPdfFileName)
            copyFileToInternalStorage(fileUri, planId, updatedFileName)
        } else {
            createPdfFileFromImage(fileUri, planId, updatedPdfFileName)
            copyFileToInternalStorage(fileUri, planId, updatedFileName)
        }
    }

    open fun generateNameForOriginalFile(fileName: String): String {
        return fileName
    }

    open fun generateNameForPdf(fileName: String): String {
        // Only the last extension is replaced: "a.b.png" becomes "a.b.pdf". A name with no dot
        // gets ".pdf" appended.
        return fileName.substringBeforeLast(".") + ".pdf"
    }

    /**
     * Removes an earlier user document with the same title after the new file has been prepared:
     * it is deleted on the server, its database record is deleted and its PDF file is removed
     * from internal storage.
     *
     * @param planDoc The [PlanDoc] object representing the document to be cleaned up.
     */
    open fun postWork(planDoc: PlanDoc?) {
        // With an empty docId there is nothing to address, so no server, database or file deletion
        // happens.
        if (planDoc != null && planDoc.docId.isNotEmpty()) {
            val deleteDocResult = HttpWrapper.httpDeleteUserDoc(
                ApiRequestDeleteUserDoc(
                    docId = planDoc.docId
                )
            )
            // A failed server delete is only logged. The local record and file are still removed.
            if (!deleteDocResult.status.success)
                LOGD(TAG, "delete user doc \"${planDoc.title}\" error: ${deleteDocResult.status.message}")

            Db.getBriefingPackDocsSQL().deleteDocById(planDoc.docId)
            val pdfFile =
                File(Utils.getBriefingPackDocsDir(planDoc.planId), "${planDoc.docId}.pdf")
            if (pdfFile.exists()) {
                pdfFile.delete()
            }
        }


    }

    /**
     * Executes the file preparation process.
     * It retrieves input data, handles cancellation, creates the necessary files, and copies the
     * file to internal storage, creating a PDF as well for files that are not PDFs.
     *
     * @return [Result.success] if the operation completes successfully, [Result.failure] if an error occurs.
     */
    override fun doWork(): Result {

        // A missing or empty URI fails at once, with no output data.
        val fileUri =
            workerParameters.inputData.getString(KEY_FILE_URI)?.let {
                if (it.isEmpty()) {
                    return Result.failure()
                }
                Uri.parse(it)
            } ?: return Result.failure()

        val planId = workerParameters.inputData.getString(KEY_PLAN_ID)
        val mimeType = workerParameters.inputData.getString(KEY_INPUT_FILE_MIME_TYPE)
        val generatePdfFile =
            workerParameters.inputData.getBoolean(KEY_INPUT_GENERATE_PDF_FILE, false)

        // A missing plan ID or MIME type fails before any file is touched.
        if (planId.isNullOrEmpty() || mimeType.isNullOrEmpty()) {
            return Result.failure()
        }

        return try {
            // Checked before any file is written, so an early stop leaves nothing behind.
            if (isStopped) {
                LOGD(TAG, "canceled")
                return Result.failure()
            }
            val documentFile = DocumentFile.fromSingleUri(applicationContext, fileUri)
            var fileName: String? = documentFile?.name
            if (documentFile == null || fileName == null) {
                fileName = fileUri.toString().substring(fileUri.toString().lastIndexOf("/") + 1)
            }
            // Lowercases only the extension: "Scan.JPG" becomes "Scan.jpg". A name with no dot is
            // left unchanged.
            fileName =
                fileName.replaceAfterLast(
                    ".",
                    fileName.substringAfterLast(".").lowercase(Locale.US)
                )

            // Copy the file to internal storage, creating a PDF for files that are not PDFs
            val pdfFile = prepareDataForUpload(
                fileUri,
                planId,
                mimeType,
                generatePdfFile,
                fileName = fileName
            )

            // Earlier user document with the same title, looked up before the new record is saved
            val incomingDoc = Db.getBriefingPackDocsSQL().getBriefingPackDocs(planId).firstOrNull {
                // Only the first matching user document is handed to postWork. Any further
                // duplicates stay.
                it.isUserDoc() && it.title == fileName
            }

            // Mark file as pending upload
            markFileAsPendingForUpload(planId, pdfFile)

            // This second check catches a stop that arrives during file preparation, after the
            // record exists. postWork never runs for a cancelled run.
            if (isStopped) {
                LOGD(TAG, "canceled")

                // Remove the document that was just marked for upload
                BriefingPackJob.removeUserDocument(fileName = fileName, planId = planId)
                return Result.failure()
            }

            // Runs only after cancellation is ruled out, so the earlier document is removed only
            // once its replacement has been recorded.
            postWork(incomingDoc)

            // The output path is the copy of the original, written with UploadDocumentWorker's
            // input keys.
            Result.success(createOutputData(pdfFile.absolutePath, planId, mimeType))
        } catch (e: Exception) {
            // Any exception, including a rejected file name or a PDF error, becomes a failure
            // carrying the URI, plan and message. Files already written are left in place.
            return Result.failure(
                createErrorOutputData(
                    fileUri,
                    planId,
                    e.message ?: "An error occurred during file preparation"
                )
            )
        }
    }

    companion object {
        private val TAG = PrepareUniqueDocumentWorker::class.java.simpleName

        private const val pdfMimeType = "application/pdf"

        // Input parameters
        const val KEY_INPUT_DOCS_COUNT = "PrepareUniqueDocumentWorker.inputDocsCount"
        const val KEY_FILE_URI = "PrepareUniqueDocumentWorker.fileUri"
        const val KEY_PLAN_ID = "PrepareUniqueDocumentWorker.planId"
        const val KEY_INPUT_FILE_MIME_TYPE = "PrepareUniqueDocumentWorker.inputFileMimeType"
        const val KEY_INPUT_GENERATE_PDF_FILE =
            "PrepareUniqueDocumentWorker.inputGeneratePdfFile"

        // Output parameters
        const val KEY_ERROR_OUTPUT_MESSAGE =
            "PrepareUniqueDocumentWorker.outputErrorMessage"

        /**
         * Creates a Data object to pass the prepared file to the next worker
         * in the chain, such as [UploadDocumentWorker].
         *
         * @param pdfFilePath The path to the prepared file.
         * @param planId The plan ID associated with the document.
         * @param mimeType The MIME type of the original file.
         * @return A [Data] object containing the file details for further processing.
         */
        private fun createOutputData(pdfFilePath: String, planId: String, mimeType: String): Data {
            return UploadDocumentWorker.createInputData(
                filePath = pdfFilePath,
                planId = planId,
                mimeType = mimeType
            )
        }

        /**
         * Creates a Data object to pass the file URI as input to this worker.
         *
         * @param fileUri The URI of the file to be prepared.
         * @param planId The plan ID associated with the document.
         * @param mimeType The MIME type of the original file.
         * @param generatePdfFile A flag indicating whether a PDF should be generated.
         * @param docsCount The count appended to generated file names by [PrepareNonUniqueDocumentWorker].
         * @return A [Data] object containing the input data for the worker.
         */
        @JvmStatic
        fun createInputData(
            fileUri: Uri,
            planId: String,
            mimeType: String,
            generatePdfFile: Boolean = false,
            docsCount: Int = 0
        ): Data {
            // Every key is always written, so 0 and false are stored explicitly rather than left
            // to readers' defaults.
            return Data.Builder().putString(KEY_FILE_URI, fileUri.toString())
                .putString(KEY_PLAN_ID, planId)
                .putString(KEY_INPUT_FILE_MIME_TYPE, mimeType)
                .putBoolean(KEY_INPUT_GENERATE_PDF_FILE, generatePdfFile)
                .putInt(KEY_INPUT_DOCS_COUNT, docsCount)
                .build()
        }

        /**
         * Creates a Data object to pass in case of an error.
         *
         * @param fileUri The URI of the file that encountered an error.
         * @param planId The plan ID associated with the document.
         * @param errorMessage A descriptive error message.
         * @return A [Data] object containing the error output information.
         */
        private fun createErrorOutputData(fileUri: Uri, planId: String, errorMessage: String): Data {
            // Unlike the success output, this carries no MIME type.
            return Data.Builder().putString(KEY_FILE_URI, fileUri.toString())
                .putString(KEY_PLAN_ID, planId)
                .putString(KEY_ERROR_OUTPUT_MESSAGE, errorMessage)
                .build()
        }
    }
}
