package unnamed;

import java.util.List;

/**
 * Supplies the creators the parser offers each route token to.
 */
public interface RoutePartCreatorsProvider {
    List<RouteSegmentBuilder> provideRoutePartCreators();
}
