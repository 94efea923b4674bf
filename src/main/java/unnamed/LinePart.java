package unnamed;

/**
 * Marks the parts drawn as a line between points: DCT, airway, NAT track and SID/STAR.
 */
public interface LinePart extends RoutePart {
}
