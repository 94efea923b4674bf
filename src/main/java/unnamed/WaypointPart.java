package unnamed;

import android.location.Location;

/**
 * A navigation waypoint, type 501; the route string is its ident.
 */
public class WaypointPart extends RoutePoint {
    public final int typeCode;

    public WaypointPart(String urn, int typeCode, String ident, Location location, Object original) {
        super(urn, 501, ident, location, new DefaultPointInstructions(), new PointAttributes(), original);
        this.typeCode = typeCode;
    }

    /**
     * Waypoint type text to code: DPN 1, TACAN 2, VORTAC 3, VOR 4, DME 5, VOR/DME 6, NDB 7, else 0.
     */
    public static int typeFromString(String type) {
        if (type == null) {
            return 0;
        }
        switch (type.trim()) {
            case "DPN":
                return 1;
            case "TACAN":
                return 2;
            case "VORTAC":
                return 3;
            case "VOR":
                return 4;
            case "DME":
                return 5;
            case "VOR/DME":
            case "VORDME":
                return 6;
            case "NDB":
                return 7;
            default:
                return 0;
        }
    }
}
