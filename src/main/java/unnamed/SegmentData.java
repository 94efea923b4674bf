package unnamed;

import java.util.List;
import java.util.Map;

/**
 * One route token as the creators see it: the name (quotes kept), the ident looked up in the
 * data, an optional bearing (degrees) and distance (NM) from it, and the instructions and
 * attributes to put on the point made from it.
 */
public class SegmentData {
    private final String name;
    private final String ident;
    private final float bearing;
    private final float distance;
    private final Map<Integer, Object> instructions;
    private final List<Object> attributes;

    public SegmentData(String name, String ident, float bearing, float distance,
                       Map<Integer, Object> instructions, List<Object> attributes) {
        this.name = name;
        this.ident = ident;
        this.bearing = bearing;
        this.distance = distance;
        this.instructions = instructions;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public String getIdent() {
        return ident;
    }

    public float getBearing() {
        return bearing;
    }

    public float getDistance() {
        return distance;
    }

    public Map<Integer, Object> getInstructions() {
        return instructions;
    }

    public List<Object> getAttributes() {
        return attributes;
    }
}
