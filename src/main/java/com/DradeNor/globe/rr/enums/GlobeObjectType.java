/*
 * Kinds of object a globe info record can describe.
 */
package com.DradeNor.globe.rr.enums;

public enum GlobeObjectType {
        GLOBE,
        AIRPORT,
        AIRWAY
}
