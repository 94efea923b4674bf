/*
 * A background job that installs the bundled base map once. If the base-data table has no record
 * for the archive, it unzips the asset into the base map folder. Only a non-empty extracted file
 * is then recorded, and that record is what makes later runs skip the work.
 */
package com.DradeNor;

import lorrevio.App;

import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.database.Db;
import com.DradeNor.globe.wg.WGPathProvider;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import utils.LogUtils;

public class PrepareBaseMapJob extends Job {

    /**
     * Stored as both the version and the last-update value of the saved record.
     */
    public static final String LAST_UPDATE = String.valueOf(1547118388);
    public static final String TAG = PrepareBaseMapJob.class.getSimpleName();


    public PrepareBaseMapJob() {
        // Priority 5, tagged with TAG so the job can be found or cancelled by tag.
        super(new Params(5).addTags(TAG));
    }

    @Override
    public void onAdded() {
        LogUtils.LOGD(TAG, "Added");
    }

    @Override
    public void onRun() {
        long start = System.currentTimeMillis();
        LogUtils.LOGD(TAG, "Run");
        doWork();
        long time = System.currentTimeMillis() - start;
        LogUtils.LOGD(TAG, "Finished in " + time + "ms");
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogUtils.LOGD("Job", TAG + " Cancel");
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    public void doWork() {
        String fileName = "osmbasemap.mbtiles.zip";
        // The saved record acts as the "already installed" flag; after one successful import later
        // runs do nothing.
        if(Db.getBaseDataSQL().getDataWithDownloadState(fileName) == null) {
            File file = copyAndUnzipFileFromAssets(fileName);
            // A failed or empty extraction saves no record, so a later run will try again.
            if (file != null && file.exists() && file.length() > 0L) {
                importWhiteBasemap(file);
            }
        }
    }

    private void importWhiteBasemap(File file) {
        String version = LAST_UPDATE;
        String sizeInString = String.valueOf(file.length());
        DataModelState urlData = new DataModelState(null, "osmbasemap.mbtiles.zip", "osmbasemap.mbtiles.zip", sizeInString, version, LAST_UPDATE);
        Db.getBaseDataSQL().saveToDB(urlData);
    }

    /** Extracts the first entry of the zipped asset into the basemap folder. */
    private File copyAndUnzipFileFromAssets(String fileName) {
        OutputStream out = null;
        InputStream inputStream = null;
        ZipInputStream is = null;
        File file = null;
        try {
            AssetManager am = App.getAppContext().getAssets();
            inputStream = am.open(fileName);
            is = new ZipInputStream(new BufferedInputStream(inputStream));
            // Only the first entry of the archive is extracted.
            ZipEntry ze = is.getNextEntry();
            File folder = new File(WGPathProvider.PATH_TO_BASEMAP_FOLDER);
            if(!folder.exists()){
                folder.mkdirs();
            }
            file = new File(WGPathProvider.PATH_TO_BASEMAP_FOLDER + ze.getName());
            // Init output stream
            out = new FileOutputStream(file);

            //Extract
            byte[] buffer = new byte[8192];
            int len = 0;
            // read returns -1 at the end of the current entry, which ends the loop.
            while ((len = is.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            is.closeEntry();
        } catch (IOException e) {
           LogUtils.LOGE(TAG, e.getMessage());
            file = null;
        } finally {
            // Each stream is closed on its own, and a NullPointerException is ignored for streams
            // that were never opened before an error.
            try {
                out.close();
            } catch (IOException | NullPointerException e) { }
            try {
                inputStream.close();
            } catch (IOException | NullPointerException e) { }
            try {
                is.close();
            } catch (IOException | NullPointerException e) { }
        }
        return file;
    }
}
