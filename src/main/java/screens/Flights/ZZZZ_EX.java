/*
 * A ZZZZ that also carries an ICAO code, set once at construction.
 */
package screens.Flights;

import android.location.Location;

public class ZZZZ_EX extends ZZZZ {

    public final String mICAO;

    public ZZZZ_EX(String desc, Location loc, String icao) {
        super(desc, loc);
        mICAO = icao;
    }

    public String getICAO() {
        return mICAO;
    }
}
