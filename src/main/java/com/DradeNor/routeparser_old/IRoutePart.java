/*
 * Contract for one element of a parsed route, giving its PartType, name, validity and optional
 * location; validity, display name and location are supplied afterwards through initPartExtras.
 */
package com.DradeNor.routeparser_old;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IRoutePart {

    void initPartExtras(boolean isValid, String displayName, Location googleLocation);

    boolean isPoint();

    @NonNull
    PartType getPartType();

    boolean isValid();

    String getName();

    @Nullable
    Location getGoogleLocation();

    @Nullable
    String toRouteString();
}
