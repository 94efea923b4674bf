/*
 * Models a route point that holds a URN and a Location and keeps its instructions and attributes
 * in two holder objects supplied at construction. The getters, checks and mutators forward to
 * those holders. toRouteString adds to the base class string the instruction under key 1, the
 * attributes joined with ", ", and the instruction under key 2. The second constructor chooses
 * default holders or a null original from a bit mask and then calls the main constructor.
 */
package unnamed;

import com.dradenor.routeparser.model.IRoutePoint;

import android.location.Location;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class RoutePoint extends BaseRoutePoint implements IRoutePoint {
   public final PointInstructions pointInstructions;
   public final PointAttributes pointAttributes;
   public String urn;
   public final Location location;

   @Override
   public List<Object> getAttributes() {
      return this.pointAttributes.getAttributes();
   }

   @Override
   public Map<Integer, Object> getInstructions() {
      return this.pointInstructions.getInstructions();
   }

   @Override
   public Location getLocation() {
      return this.location;
   }

   @Override
   public String getUrn() {
      return this.urn;
   }

   public boolean hasAttributes() {
      return this.pointAttributes.hasAttributes();
   }

   @Override
   public boolean hasInstruction(int key) {
      return this.pointInstructions.hasInstruction(key);
   }

   @Override
   public boolean hasInstructions() {
      return this.pointInstructions.hasInstructions();
   }

   @Override
   public String toRouteString() {
      // Key 1 goes before the attributes and key 2 after; a missing key adds nothing. With base
      // "A", key 1 "[", attributes x and y, and key 2 "]", the result is "A[x, y]".
      String before = this.hasInstruction(1) ? String.valueOf(this.getInstructions().get(1)) : "";
      String attributes = this.hasAttributes()
            ? CollectionsKt.joinToString(this.getAttributes(), ", ", "", "", -1, "...", AttributeStringifier.INSTANCE)
            : "";
      String after = this.hasInstruction(2) ? String.valueOf(this.getInstructions().get(2)) : "";
      return super.toRouteString() + before + attributes + after;
   }

   public void addAttribute(Object attribute) {
      Objects.requireNonNull(attribute, "attribute");
      this.pointAttributes.addAttribute(attribute);
   }

   /**
    * Removes by position. A plain int argument selects this overload, so removing an Integer
    * attribute by value needs an explicitly boxed argument to reach the Object overload.
    */
   public void removeAttribute(int index) {
      this.pointAttributes.removeAttribute(index);
   }

   @Override
   public void addAttributes(List<? extends Object> attrs) {
      Objects.requireNonNull(attrs, "attrs");
      this.pointAttributes.addAttributes(attrs);
   }

   public void removeAttribute(Object attribute) {
      Objects.requireNonNull(attribute, "attribute");
      this.pointAttributes.removeAttribute(attribute);
   }

   @Override
   public void addInstruction(int key, Object instruction) {
      Objects.requireNonNull(instruction, "instruction");
      this.pointInstructions.addInstruction(key, instruction);
   }

   @Override
   public void addInstructions(Map<Integer, ? extends Object> instructions) {
      Objects.requireNonNull(instructions, "instructions");
      this.pointInstructions.addInstructions(instructions);
   }

   @Override
   public void removeInstruction(int key) {
      this.pointInstructions.removeInstruction(key);
   }

   /**
    * urn, routeString, location and both holders must be non-null; original may be null and is
    * passed on to the base class.
    */
   public RoutePoint(String urn, int type, @NonNull String routeString, @NonNull Location location, PointInstructions pointInstructions, PointAttributes pointAttributes, Object original) {
      super(type, routeString, original);
      Objects.requireNonNull(urn, "urn");
      Objects.requireNonNull(routeString, "routeString");
      Objects.requireNonNull(location, "location");
      Objects.requireNonNull(pointInstructions, "pointInstructions");
      Objects.requireNonNull(pointAttributes, "pointAttributes");
      this.urn = urn;
      this.location = location;
      this.pointInstructions = pointInstructions;
      this.pointAttributes = pointAttributes;
   }

   // Applies the default arguments selected by the bits of the mask.
   public RoutePoint(String urn, int type, String routeString, Location location, PointInstructions pointInstructions, PointAttributes pointAttributes, Object original, int defaultsMask, DefaultConstructorMarker marker) {
      // Bits 16, 32 and 64 pick defaults for the fifth, sixth and seventh arguments. For example,
      // mask 48 gives fresh instruction and attribute holders and keeps original.
      this(urn, type, routeString, location,
            (defaultsMask & 16) != 0 ? new DefaultPointInstructions() : pointInstructions,
            (defaultsMask & 32) != 0 ? new PointAttributes() : pointAttributes,
            (defaultsMask & 64) != 0 ? null : original);
   }
}
