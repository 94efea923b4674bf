package unnamed;

import java.util.Map;

/**
 * Holder of a point's instructions, keyed 1 (speed/level) and 2 (flight rules).
 */
public interface PointInstructions {

    Map<Integer, Object> getInstructions();

    boolean hasInstruction(int key);

    boolean hasInstructions();

    void addInstruction(int key, Object instruction);

    void addInstructions(Map<Integer, ? extends Object> instructions);

    void removeInstruction(int key);
}
