package unnamed;

/**
 * One element of a parsed route: a point, a line (DCT, airway, NAT, SID/STAR), a stay or an
 * unknown token. The type codes are 500-506 for points, 510-514 for lines and stays, 520 unknown.
 */
public interface RoutePart extends IssueContainer {

    int getType();

    String toRouteString();

    /** The database object the part was built from, or null. */
    Object getOriginal();

    int getRoutePartIndex();

    void setRoutePartIndex(int index);
}
