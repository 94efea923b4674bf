/*
 * Stores a point's instructions in a TreeMap, so the returned map iterates in ascending key order,
 * speed/level (1) before flight rules (2).
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * Instructions kept in key order.
 */
public class DefaultPointInstructions implements PointInstructions {
    private final Map<Integer, Object> instructions = new TreeMap<>();

    @Override
    public Map<Integer, Object> getInstructions() {
        return instructions;
    }

    @Override
    public boolean hasInstruction(int key) {
        // A key mapped to null counts as absent here, but hasInstructions still counts that entry.
        return instructions.get(key) != null;
    }

    @Override
    public boolean hasInstructions() {
        return !instructions.isEmpty();
    }

    @Override
    public void addInstruction(int key, Object instruction) {
        // put replaces any earlier instruction under the same key.
        instructions.put(key, instruction);
    }

    @Override
    public void addInstructions(Map<Integer, ? extends Object> instructions) {
        this.instructions.putAll(instructions);
    }

    @Override
    public void removeInstruction(int key) {
        instructions.remove(key);
    }
}
