/*
 * Background job for the birbit job queue. It moves a dradenor folder from the root of each
 * detected storage into the app files path on that storage. onRun times and logs a single pass of
 * doWork. doWork acts only below KitKat: it lists the storages, builds a base path for each one
 * and passes every existing folder to renameRecursive. renameRecursive moves the folder with one
 * rename. If a destination already exists, it first sets that destination aside as a backup, so it
 * can be restored when the rename fails.
 */
package com.DradeNor.files.jobs;

import lorrevio.App;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.files.utils.StoragePathFormatter;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import utils.LogUtils;
import utils.StorageItem;
import utils.StorageOptions;

/**
 * Job that moves the "dradenor" folder on each storage root to the app files path on that
 * storage.
 */
public class MoveDataToAppDirectory extends Job{
    /**
     * Used both as the job's tag and as the log prefix.
     */
    public static final String TAG = MoveDataToAppDirectory.class.getSimpleName();

    public void doWork(){
        // On KitKat and later the job finishes without touching any files.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){

            // A null or empty storage list skips the loop.
            ArrayList<StorageItem> storages = StorageOptions.determineStorageOptions(App.getAppContext());
            if(storages != null && storages.size() >0){

                for(int i = 0; i < storages.size(); i++){
                    // The formatted mount path is the base for both the source folder and the
                    // destination path.
                    String basePath = StoragePathFormatter.formatStoragePath(storages.get(i).getMount());

                    File dradeNorFolder = new File(basePath + "/dradenor");

                    if(dradeNorFolder.exists()){
                        // The folder name is kept, so basePath/dradenor becomes
                        // getPathToFiles(basePath)/dradenor.
                        File destFolder = new File(StoragePathFormatter.getPathToFiles(basePath) + "/" + dradeNorFolder.getName());
                        renameRecursive(dradeNorFolder, destFolder);
                    }
                }
            }
        }
    }


    /**
     * переименовывает папку источника в папку назначения.
     * если папка назначения уже существует, она сначала сохраняется как бэкап с суффиксом "_"
     * и восстанавливается, если переименование не удалось.
     */
    public static void renameRecursive(File source, File dest){
        // Despite the name, nothing is walked: the whole folder moves with one renameTo. For
        // example, if /mnt/x/files/dradenor already exists, it becomes /mnt/x/files/dradenor_ and
        // the source then takes the original name.
        if(dest.exists()){
            //бэкап существующей папки назначения.
            File dest_ = new File(dest.getAbsolutePath() + "_");
            boolean has_backup_dest = dest.renameTo(dest_);
            // If the backup rename fails, the method returns before anything is moved, and the
            // source stays where it was.
            if(!has_backup_dest){
                LogUtils.LOGD(TAG, "dest dir already exist, but can't create a backup: " + dest.getAbsolutePath());
                //todo inform user;
                return;
            }

            LogUtils.LOGD(TAG, "rename: " + source.getAbsolutePath() + " to " + dest.getAbsolutePath());
            // renameTo reports failure by returning false rather than throwing, so this boolean is
            // the only signal that the move worked.
            boolean is_renamed = source.renameTo(dest);
            LogUtils.LOGD(TAG, "is renamed: " + is_renamed);

            if(!is_renamed){
                LogUtils.LOGD(TAG, "can't rename dir, resurrecting from backup");
                // Renaming the backup back to dest puts the destination as it was before the call.
                dest_.renameTo(dest);
            }
        }else{
            // mkdirs also creates missing parents, such as the files path itself. When it returns
            // false, no rename is tried.
            boolean is_dest_folder_created = dest.mkdirs();
            LogUtils.LOGD(TAG, "is dest folder created: " + is_dest_folder_created);

            if(is_dest_folder_created){
                LogUtils.LOGD(TAG, "rename: " + source.getAbsolutePath() + " to " + dest.getAbsolutePath());
                boolean is_renamed = source.renameTo(dest);
                LogUtils.LOGD(TAG, "is renamed: " + is_renamed);
            }
        }
    }


    /**
     * Params(5) gives the job priority 5. The tag lets the job queue find or cancel it by TAG.
     */
    public MoveDataToAppDirectory(){
        super(new Params(5).addTags(TAG));
    }

    @Override
    public void onAdded() {
        LogUtils.LOGD("Job", TAG + "  Added");
    }

    @Override
    public void onRun() throws Throwable {
        // The timestamps bracket only doWork, and their difference is logged in milliseconds.
        Calendar start = Calendar.getInstance();
        long startTime = start.getTimeInMillis();

        LogUtils.LOGD("Job", TAG + " Run");

        doWork();

        Calendar end = Calendar.getInstance();
        long endTime = end.getTimeInMillis();

        LogUtils.LOGD("Job", TAG + " Finished in " + (endTime - startTime) + "ms");
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogUtils.LOGD("Job", TAG + " Cancel");
    }

    @Nullable
    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }




}
