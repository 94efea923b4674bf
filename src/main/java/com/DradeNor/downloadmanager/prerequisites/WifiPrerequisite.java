/*
 * Passes only while ConnectionDetector reports WIFI as the active connection type, and names
 * itself by its simple class name.
 */
package com.DradeNor.downloadmanager.prerequisites;

import utils.ConnectionDetector;

public class WifiPrerequisite implements Prerequisite {
    @Override
    public String getType() {
        return WifiPrerequisite.class.getSimpleName();
    }

    @Override
    public boolean isPass() {
        return ConnectionDetector.getActiveConnectionType().equals(ConnectionDetector.CONNECTION_CURRENTLY_USED.WIFI);
    }
}
