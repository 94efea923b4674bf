/*
 * Lists route part kinds, each holding an integer index from 0 to 11 that matches its declaration
 * order. Four constants override toString with a display label; the rest print their enum name.
 */
package com.DradeNor.routeparser_old;

public enum PartType {

    UNKNOWN(0),
    AIRPORT(1),
    WAYPOINT(2),
    VRP_WAYPOINT(3) {
        @Override
        public String toString() {
            return "VRP WAYPOINT";
        }
    },
    USER_WAYPOINT(4) {
        @Override
        public String toString() {
            return "USER WAYPOINT";
        }
    },
    STAY_POINT(5) {
        @Override
        public String toString() {
            return "STAY WAYPOINT";
        }
    },
    COORDINATES(6),
    DCT(7),
    AIRWAY(8),
    AIRWAY_NAT(9),
    AIRBP(10),
    /**
     * Prints WAYPOINT, the same text as the WAYPOINT constant, so toString cannot tell the two
     * apart; compare constants or getIndex instead.
     */
    TRACKPOINT(11) {
        @Override
        public String toString() {
            return "WAYPOINT";
        }
    };

    public final int mIndex;

    public int getIndex() {
        return mIndex;
    }

    private PartType(int index) {
        mIndex = index;
    }

}
