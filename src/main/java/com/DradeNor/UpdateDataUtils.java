package com.DradeNor;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.database.Db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.LogUtils;
import utils.UserInfo;

/**
 * Methods for defining which data or maps need update
 * Also contains flags with constants
 */

public class UpdateDataUtils {
    public static final String TAG = UpdateDataUtils.class.getSimpleName();

    /**
     * Every "not valid" code is positive, and callers test for > 0 to decide that an update is
     * needed.
     */
    public static final int MAP_NOT_VALID_SOME_FILES_ARE_MISSING = 1;
    public static final int MAP_VALID = 0;
    public static final int MAP_NOT_VALID_OUTDATED = 2;

    /**
     * Maps a file name to the files that must exist on disk for it. Names not in this map count as
     * present in isZipFileExist.
     */
    public static final Map<String, List<String>> FILES = new HashMap<>();

    /**
     * Define which data needs update.
     *
     * @param mapsFromServer    - is the result of current model list from server.
     * @param isCheckSidAndStar - do we need to check sid & star
     * @return - list of items what needs update
     */
    @NonNull
    public static List<DataModelState> getNeedUpdateItemsWithStates(@Nullable List<DataModelState> mapsFromServer, boolean isCheckSidAndStar) {

        List<DataModelState> mapsNeedUpdate = new ArrayList<>();

        // A null or empty server list gives an empty result, not null.
        if (mapsFromServer != null && mapsFromServer.size() != 0) {

            // Keyed by file name; the lookup below uses the server entry's file name.
            Map<String, DataModelState> localMaps = Db.getBaseDataSQL().getDataWithDownloadState(mapsFromServer);
            DataModelState mapFromServer;
            DataModelState localMap;
            long sidStarLastUpdate;
            long userWaypointsLastUpdate;
            String userEmail;

            for (int i = 0; i < mapsFromServer.size(); i++) {

                mapFromServer = mapsFromServer.get(i);

                if(mapFromServer == null){
                    continue;
                }

                // Entries with type > 0 are sync tasks. When isCheckSidAndStar is false they are
                // skipped entirely, so only type 0 entries are checked.
                if (mapFromServer.getType() > 0) {
                    if(isCheckSidAndStar) {

                        // type 1: user waypoints, type 2: SIDs and STARs
                        switch (mapFromServer.getType()) {
                            case DataModelState.TYPE_SYNC_WAYPOINTS:
                                userEmail = UserInfo.getInstance().getEmail();
                                userWaypointsLastUpdate = Db.getDataSynchronizationSQL().getLastUpdateUserWaypoints(userEmail);
                                // A last update of 0 means no sync record, so no second data model
                                // is attached.
                                if (userWaypointsLastUpdate != 0) {
                                    String last_update = String.valueOf(userWaypointsLastUpdate);
                                    DataModelState model = new DataModelState(null, "User Waypoints", "User waypoints", "", "", last_update);
                                    mapFromServer.setSecondDataModel(model);
                                }
                                break;
                            case DataModelState.TYPE_SYNC_SID_STAR:

                                sidStarLastUpdate = Db.getDataSynchronizationSQL().getLastUpdateSidsStars();
                                if (sidStarLastUpdate != 0) {
                                    String last_update = String.valueOf(sidStarLastUpdate);
                                    DataModelState model = new DataModelState(null, "SIDs and STARs", "SIDs and STARs", "", "", last_update);
                                    mapFromServer.setSecondDataModel(model);
                                }
                                break;

                        }
                    }
                    else {
                        continue;
                    }
                }

                // The validity check uses the local entry's second data model, not the local entry
                // itself.
                localMap = localMaps.get(mapFromServer.getFileName());
                localMap = localMap.getSecondDataModel();

                try {
                    // Only positive codes are added. A name mismatch, or a last update that
                    // Integer.parseInt rejects (NumberFormatException is an
                    // IllegalArgumentException), is logged and that entry is skipped.
                    if(isMapValid(mapFromServer, localMap) > 0) {
                        mapsNeedUpdate.add(mapFromServer);
                    }
                } catch (IllegalArgumentException e){
                    LogUtils.LOGD(TAG, e.getMessage());
                }
            }
        }

        return mapsNeedUpdate;
    }

    /**
     * Method to check is map valid
     *
     * @param mapFromServer - map from server te list
     * @param localMap      - map from te local database
     * @return MAP_VALID (0), MAP_NOT_VALID_OUTDATED (2) or MAP_NOT_VALID_SOME_FILES_ARE_MISSING (1)
     * @throws IllegalArgumentException when mapFromServer is null or names are not equals
     */
    public static int isMapValid(@NonNull DataModelState mapFromServer, @Nullable DataModelState localMap) throws IllegalArgumentException {

        if (mapFromServer == null) {
            throw new IllegalArgumentException("mapFromServer can't be null!");
        }

        // No local entry or no local timestamp counts as missing files, before any name or date
        // check.
        if (localMap == null || localMap.getLastUpdate() == null) {
            return MAP_NOT_VALID_SOME_FILES_ARE_MISSING;
        } else {
            int mapServerLastUpdate;
            int mapLocalLastUpdate = 0;

            String nameMapFromServer = mapFromServer.getFileName();
            String nameLocalMap = localMap.getFileName();

            // Names are compared case-insensitively. A null name on either side throws instead of
            // returning a code.
            if (nameMapFromServer == null || nameLocalMap == null || !nameMapFromServer.equalsIgnoreCase(nameLocalMap)) {
                throw new IllegalArgumentException("you comparing wrong models: server: " + mapFromServer.getFileName() + ", local: " + localMap.getFileName());
            }

            // Timestamps must be decimal strings that fit in an int. A larger or non-numeric value
            // throws NumberFormatException.
            mapServerLastUpdate = Integer.parseInt(mapFromServer.getLastUpdate());

            if (localMap.getLastUpdate() != null) {
                mapLocalLastUpdate = Integer.parseInt(localMap.getLastUpdate());
            }

            // Missing files are checked before dates, so they report code 1 even when the server
            // copy is also newer.
            if (!isZipFileExist(mapFromServer.getFileName())) {

                LogUtils.LOGD(TAG, "some files are missing, we need update: "
                        + (mapFromServer.getFileName() == null ? " file " : mapFromServer.getFileName()));

                return MAP_NOT_VALID_SOME_FILES_ARE_MISSING;
            } else if (mapServerLastUpdate > mapLocalLastUpdate) {
                return MAP_NOT_VALID_OUTDATED;
            }

            return MAP_VALID;
        }
    }

    /**
     * For enabling/disabling update button
     *
     * @param modelsFromServer - current available models in the list
     * @param isCheckSidAndStar - if we need to check sid & star or not
     * @return is need update data
     */
    public static boolean isNeedUpdateDataWithState(@Nullable List<DataModelState> modelsFromServer, boolean isCheckSidAndStar) {
        boolean isNeedUpdate = false;
        if (modelsFromServer == null) {
            return false;
        }
        List<DataModelState> mapsNeedUpdate = getNeedUpdateItemsWithStates(modelsFromServer, isCheckSidAndStar);
        if (mapsNeedUpdate.size() > 0) {
            isNeedUpdate = true;
        }
        return isNeedUpdate;
    }

    /**
     * For enabling/disabling update button when uninstalled Sync Tasks from list
     *
     * @param installedDataModelStates - current available Sync Task models in the list with install state
     *                                 STEPS:
     *                                 1. Find only need to install Sync Task models.
     *                                 2. Find installed Sync Task models from MAIN data.
     *                                 3. Compare
     * @return is need update data
     */
    public static boolean isNeedUpdateWithNotInstalledSyncTasks(@Nullable List<DataModelState> installedDataModelStates) {
        boolean isNeedUpdate = false;
        int counter = 0;
        if (installedDataModelStates == null) {
            return false;
        }
        List<DataModelState> mapsNeedUpdate = getNeedUpdateItemsWithStates(installedDataModelStates, true);

        for (int i = 0; i < mapsNeedUpdate.size(); i++) {
            if (mapsNeedUpdate.get(i).getType() > 0) {
                if (mapsNeedUpdate.get(i).getSecondDataModel() != null && !TextUtils.isEmpty(mapsNeedUpdate.get(i).getSecondDataModel().getLastUpdate())) {
                    counter++;
                }
            }
        }
        if (counter != mapsNeedUpdate.size()) {
            isNeedUpdate = true;
        }
        return isNeedUpdate;
    }

    /**
     * Check is sync task valid
     *
     * @param mapFromServer - item from server
     * @return int 0 or 1
     * @throws IllegalArgumentException if mapFromServer is null
     */
    public static int isSyncValid(@NonNull DataModelState mapFromServer) throws IllegalArgumentException {
        if (mapFromServer == null) {
            throw new IllegalArgumentException("mapFromServer can't be null!");
        }
        String lastUpdate = mapFromServer.getLastUpdate();
        if (TextUtils.isEmpty(lastUpdate)) {
            return MAP_NOT_VALID_SOME_FILES_ARE_MISSING;
        }
        return MAP_VALID;
    }

    /**
     * Empty name gives false; a name not listed in FILES gives true; a listed name with a null or
     * empty list gives false. Otherwise every listed file must exist, and the first missing one
     * ends the check.
     */
    public static boolean isZipFileExist(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }

        if (!FILES.containsKey(filename)) {
            return true;
        }

        List<String> files = FILES.get(filename);
        if (files == null || files.size() <= 0) {
            return false;
        }

        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            if (!utils.Utils.check_file_map_exists(file)) {
                LogUtils.LOGW(TAG, "file: " + file + " doesn't exist");
                return false;
            }
        }

        return true;
    }
}
