package unnamed;

import android.location.Location;

/**
 * An airport, type 500. The route string is the ICAO code, or the coordinates when there is none.
 * subType: 4 S, 3 M, 2 L, 1 HP, 0 other; civMil: 3 CIVMIL, 2 MIL, 1 CIV, 0 other.
 */
public class AirportPart extends RoutePoint {
    public final int subType;
    public final int civMil;
    public final boolean isIFR;

    public AirportPart(String urn, int subType, int civMil, boolean isIFR, String majorCode, Location location,
                       PointInstructions instructions, PointAttributes attributes, Object dbObject) {
        super(urn, 500, majorCode, location, instructions, attributes, dbObject);
        this.subType = subType;
        this.civMil = civMil;
        this.isIFR = isIFR;
    }
}
