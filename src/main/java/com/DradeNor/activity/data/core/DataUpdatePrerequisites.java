/*
 * Gates scheduled data updates on a list of download prerequisites; the list is rebuilt on every
 * check and currently holds only a Wi-Fi check.
 */
package com.DradeNor.activity.data.core;

import com.DradeNor.downloadmanager.prerequisites.Prerequisite;
import com.DradeNor.downloadmanager.prerequisites.WifiPrerequisite;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

public class DataUpdatePrerequisites {
    public static final String TAG = "DataUpdatePrerequisites";

    public static boolean canExecuteScheduledDataUpdate() {
        List<Prerequisite> prerequisites = getPrerequisiteList();
        // Stops at the first failing prerequisite and logs its type; an empty list would pass.
        for (int i = 0; i < prerequisites.size(); i++) {
            Prerequisite prerequisite = prerequisites.get(i);
            if (!prerequisite.isPass()) {
                LogUtils.LOGD(TAG, ("prerequisite failed: " + prerequisite.getType()));
                return false;
            }
        }
        return true;
    }

    public static List<Prerequisite> getPrerequisiteList() {
        // A fresh list is built for each call, so each check creates new prerequisite objects.
        List<Prerequisite> prerequisiteList = new ArrayList<>();
        prerequisiteList.add(new WifiPrerequisite());
        return prerequisiteList;
    }
}
