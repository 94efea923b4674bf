/*
 * Holds a description and an optional Location, and toString adds the coordinates only when a
 * location is set.
 */
package screens.Flights;

import android.location.Location;

public class ZZZZ {
    public String desc;
    public Location loc;

    public ZZZZ(String desc) {
        this.desc = desc;
    }

    public ZZZZ(String desc, Location loc) {
        this.desc = desc;
        this.loc = loc;
    }

    @Override
    public String toString() {
        String coords = "";
        if (loc != null) {
            // The longitude is written before the latitude.
            coords = ", loc=" + loc.getLongitude() + ", " + loc.getLatitude();
        }
        return "ZZZZ{" + "desc='" + desc + '\'' + coords + '}';
    }
}
