package unnamed;

import android.location.Location;

import java.util.List;
import java.util.Map;

/**
 * A route part with a position. Instruction 1 is the speed/level change, instruction 2 the flight
 * rules change.
 */
public interface RoutePoint2 extends RoutePart {

    Location getLocation();

    String getUrn();

    Map<Integer, Object> getInstructions();

    boolean hasInstruction(int key);

    boolean hasInstructions();

    void addInstruction(int key, Object instruction);

    void addInstructions(Map<Integer, ? extends Object> instructions);

    void removeInstruction(int key);

    List<Object> getAttributes();

    void addAttributes(List<? extends Object> attributes);
}
