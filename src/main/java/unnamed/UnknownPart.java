package unnamed;

/**
 * A route token that matched nothing, type 520.
 */
public class UnknownPart extends BaseRoutePoint {

    public UnknownPart(String routeString) {
        super(520, routeString, null);
    }
}
