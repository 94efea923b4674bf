package unnamed;

import com.dradenor.routeparser.model.IRoutePoint;

import java.util.List;
import java.util.Objects;

/**
 * Abstract Route Segment Builder to build route parts on the basis of given segment data
 */
public abstract class RouteSegmentBuilder {

    /**
     * Create route parts.
     * @param keyName key of segment
     * @param coordinates list of items to build the route part from
     * @param segmentData segment points data
     * @return list of route parts.
     */
    public abstract List<RoutePart> createRoutePart(String keyName, List<Object> coordinates, SegmentData segmentData);

    /**
     * Copies the segment's instructions and attributes to the point.
     */
    public final void setupPoint(IRoutePoint point, SegmentData segmentData) {
        Objects.requireNonNull(point, "point");
        Objects.requireNonNull(segmentData, "segmentData");

        // Empty lists are skipped, so a segment with neither instructions nor attributes leaves
        // the point untouched.
        if (!segmentData.getInstructions().isEmpty()) {
            point.addInstructions(segmentData.getInstructions());
        }

        if (!segmentData.getAttributes().isEmpty()) {
            point.addAttributes(segmentData.getAttributes());
        }
    }
}
