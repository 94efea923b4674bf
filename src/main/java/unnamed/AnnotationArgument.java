/*
 * Wraps a named annotation argument in a subtype picked by the value's runtime kind. The shared
 * companion's create tests enum, annotation, array and class in that order, and any other value
 * becomes a ConstantValue.
 */
package unnamed;

import java.lang.annotation.Annotation;

public abstract class AnnotationArgument implements NamedValue {
    public static final Companion companion = new Companion(null);
    public final Name name;

    @Override
    public Name getName() {
        return this.name;
    }

    public AnnotationArgument(Name name) {
        this.name = name;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final AnnotationArgument create(Object value, Name name) {
            Intrinsics.f(value, "value");
            if (ReflectionUtils.isEnumClass(value.getClass())) {
                return new EnumValue(name, (Enum) value);
            }
            if (value instanceof Annotation) {
                return new AnnotationValue(name, (Annotation) value);
            }
            if (value instanceof Object[]) {
                return new ArrayValue(name, (Object[]) value);
            }
            if (value instanceof Class) {
                return new ClassValue(name, (Class<?>) value);
            }
            // Primitive arrays also land here: an int[] is not an Object[], so it becomes a
            // ConstantValue, while a String[] becomes an ArrayValue.
            return new ConstantValue(name, value);
        }
    }
}
