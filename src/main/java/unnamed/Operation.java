package unnamed;

/**
 * A route operation between two points, such as DCT.
 */
public abstract class Operation extends BaseRoutePoint implements LinePart {

    public Operation(int type, String routeString, Object original) {
        super(type, routeString, original);
    }
}
