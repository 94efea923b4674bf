/*
 * Turns a row of split text into a UserWaypoint. Each constant's ordinal is used as its column
 * index, so the order of the constants must match the row's column order.
 */
package com.DradeNor.waypoint;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.DradeNor.database.model.UserWaypoint;

import utils.LogUtils;

public enum UserWaypointEntry {
    id,
    owner_id,
    name,
    lat,
    lon,
    updated_at,
    is_deleted;

    @Nullable
    public static UserWaypoint getUserWaypoint(String[] line) {
        UserWaypoint userWaypoint = null;
        try {
            String userWaypointId = line[id.ordinal()];
            String userOwnerId = line[owner_id.ordinal()];
            String userWaypointName = line[name.ordinal()];
            String userWaypointLat = line[lat.ordinal()];
            String userWaypointLon = line[lon.ordinal()];
            String userUpdatedAt = line[updated_at.ordinal()];
            String userIsDeleted = line[is_deleted.ordinal()];
            // A missing column or an unparseable number throws here; the error is logged and the
            // method returns null. is_deleted is true only when the column is exactly "1".
            userWaypoint = new UserWaypoint(Integer.valueOf(userWaypointId),
                    Integer.valueOf(userOwnerId),
                    userWaypointName,
                    Double.parseDouble(userWaypointLat),
                    Double.parseDouble(userWaypointLon),
                    Long.valueOf(userUpdatedAt),
                    TextUtils.equals(IS_DELETED,userIsDeleted));
        } catch (Exception e) {
            LogUtils.LOGD(TAG, e.getMessage());
        }
        return userWaypoint;
    }
    public static final String IS_DELETED = "1";
    public static final String TAG = UserWaypoint.class.getSimpleName();

}
