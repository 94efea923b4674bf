/*
 * Keeps a point's attributes in insertion order, in a list the getter hands out directly, so edits
 * through that list change this holder.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the attributes written after a point's speed/level instruction.
 */
public class PointAttributes {
    private final List<Object> attributes = new ArrayList<>();

    public List<Object> getAttributes() {
        return attributes;
    }

    public boolean hasAttributes() {
        return !attributes.isEmpty();
    }

    public void addAttribute(Object attribute) {
        attributes.add(attribute);
    }

    public void addAttributes(List<? extends Object> attributes) {
        this.attributes.addAll(attributes);
    }

    /**
     * Removes by position; an Integer argument instead selects the object overload, which removes
     * the first equal element.
     */
    public void removeAttribute(int index) {
        attributes.remove(index);
    }

    public void removeAttribute(Object attribute) {
        attributes.remove(attribute);
    }
}
