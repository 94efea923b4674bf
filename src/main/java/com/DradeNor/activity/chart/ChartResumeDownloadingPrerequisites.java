/*
 * Decides whether scheduled chart downloads may resume by checking every prerequisite from
 * getPrerequisiteList. That list holds only a WifiPrerequisite, and ChartListManagerImpl calls the
 * check before resuming paused charts.
 */
package com.DradeNor.activity.chart;

import com.DradeNor.downloadmanager.prerequisites.Prerequisite;
import com.DradeNor.downloadmanager.prerequisites.WifiPrerequisite;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

public class ChartResumeDownloadingPrerequisites {

    public static final String TAG = "ChartResumeDownloadingPrerequisites";

    public static boolean canExecuteScheduledDataUpdate() {
        List<Prerequisite> prerequisites = getPrerequisiteList();

        // Returns false at the first prerequisite that fails and logs its type; an empty list
        // would return true.
        for (int i = 0; i < prerequisites.size(); i++) {
            Prerequisite prerequisite = prerequisites.get(i);
            if (prerequisite.isPass()) {
                continue;
            }

            LogUtils.LOGD(TAG, "prerequisite failed: " + prerequisite.getType());
            return false;
        }
        return true;
    }

    public static List<Prerequisite> getPrerequisiteList() {
        // A new list is built on each call, so every check calls isPass afresh.
        List<Prerequisite> prerequisites = new ArrayList<>();
        prerequisites.add(new WifiPrerequisite());
        return prerequisites;
    }

}
