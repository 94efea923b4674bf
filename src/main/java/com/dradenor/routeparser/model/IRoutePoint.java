package com.dradenor.routeparser.model;

import android.location.Location;

import java.util.List;

import unnamed.PointInstructions;
import unnamed.RoutePart;

/**
 * A route part with a position. Instruction 1 is the speed/level change, instruction 2 the flight
 * rules change.
 */
public interface IRoutePoint extends RoutePart, PointInstructions {

    Location getLocation();

    String getUrn();

    List<Object> getAttributes();

    void addAttributes(List<? extends Object> attributes);
}
