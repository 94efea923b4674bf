/*
 * Declares what a VRE screen must provide: it accepts the list of TagRoutePart items to show,
 * switches VRE mode on and off, and opens dialogs for a point, an error tag, an airway segment
 * between two points, a direct segment, and a stay or instruction tag. Each dialog method receives
 * the listener for that dialog's actions, and the point dialog's nextTag may be null.
 */
package com.DradeNor.activity.quickfile.vre;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.quickfile.vre.dialogs.VREBaseDialogActionListener;
import com.DradeNor.activity.quickfile.vre.dialogs.VRESegmentMenuDialog;
import com.DradeNor.routeparser.tag.TagRoutePart;

import java.util.List;

import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;

public interface VreView {
    void setData(List<TagRoutePart> data);
    void enableVreMode();
    void disableVreMode();
    void showVREPointDialog(@NonNull RoutePart point, @Nullable RoutePart nextTag,
                            @NonNull VREBaseDialogActionListener listener);

    void showVREErrorDialog(@NonNull RoutePart tag,
                            @NonNull VREBaseDialogActionListener listener);

    void showVREAirwayDialog(@NonNull RoutePart airway, IRoutePoint fromPoint,
                             IRoutePoint toPoint, VRESegmentMenuDialog.Companion.OnAirwayActionListener listener);

    void showVREDctDialog(@NonNull IRoutePoint fromPoint, @NonNull IRoutePoint toPoint,
                          boolean isComRouteExist, VREBaseDialogActionListener listener);

    void showInstructionStayVREDialog(@NonNull RoutePart tag, @NonNull VREBaseDialogActionListener listener);
}
