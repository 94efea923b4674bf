/*
 * Gives a type 520 point the full point interface with no database object behind it. It keeps an
 * optional location, uses its route text as its urn, and forwards every instruction and attribute
 * call to holders created with each point.
 */
package unnamed;

import com.dradenor.routeparser.model.IRoutePoint;

import android.location.Location;

import java.util.List;
import java.util.Map;

/**
 * A stand-in point for a token or place that is not in the route data, type 520. The location may
 * be null.
 */
public class UnknownPoint extends BaseRoutePoint implements IRoutePoint {
    /**
     * Null when the one-argument constructor is used, so callers of getLocation must allow for
     * null.
     */
    private final Location location;
    /**
     * Created per instance, so instructions added to one unknown point never reach another.
     */
    private final PointInstructions instructions = new DefaultPointInstructions();
    private final PointAttributes attributes = new PointAttributes();

    public UnknownPoint(String routeString, Location location) {
        super(520, routeString, null);
        this.location = location;
    }

    public UnknownPoint(String routeString) {
        this(routeString, null);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public String getUrn() {
        // The urn is the route text itself, so two unknown points with the same text have equal
        // urns, which StayPart.isSinglePoint then treats as the same point.
        return toRouteString();
    }

    @Override
    public Map<Integer, Object> getInstructions() {
        return instructions.getInstructions();
    }

    @Override
    public boolean hasInstruction(int key) {
        return instructions.hasInstruction(key);
    }

    @Override
    public boolean hasInstructions() {
        return instructions.hasInstructions();
    }

    @Override
    public void addInstruction(int key, Object instruction) {
        instructions.addInstruction(key, instruction);
    }

    @Override
    public void addInstructions(Map<Integer, ? extends Object> instructions) {
        // The parameter shadows the field, so this.instructions is needed to reach the holder.
        this.instructions.addInstructions(instructions);
    }

    @Override
    public void removeInstruction(int key) {
        instructions.removeInstruction(key);
    }

    @Override
    public List<Object> getAttributes() {
        return attributes.getAttributes();
    }

    @Override
    public void addAttributes(List<? extends Object> attributes) {
        this.attributes.addAttributes(attributes);
    }
}
