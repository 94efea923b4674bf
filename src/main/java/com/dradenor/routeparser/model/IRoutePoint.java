package com.dradenor.routeparser.model;

import android.location.Location;

import java.util.List;
import java.util.Map;

import unnamed.RoutePart;

/**
 * A route part with a position. Instruction 1 is the speed/level change, instruction 2 the flight
 * rules change.
 */
public interface IRoutePoint extends RoutePart {

    Location getLocation();

    String getUrn();

    Map<Integer, Object> getInstructions();

    boolean hasInstruction(int key);

    boolean hasInstructions();

    void addInstruction(int key, Object instruction);

    void addInstructions(Map<Integer, ? extends Object> instructions);

    void removeInstruction(int key);

    List<Object> getAttributes();

    void addAttributes(List<? extends Object> attributes);
}
