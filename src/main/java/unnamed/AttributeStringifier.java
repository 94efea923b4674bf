/*
 * Turns any non-null value into its toString text through one shared function instance, which
 * RoutePoint uses when joining attributes; a null argument throws NullPointerException.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AttributeStringifier extends Lambda<CharSequence> implements Function1<Object, CharSequence> {
   public static final AttributeStringifier INSTANCE = new AttributeStringifier();

   @Override
   public final CharSequence invoke(Object it) {
      Objects.requireNonNull(it, "it");
      return it.toString();
   }

   public AttributeStringifier() {
      super(1);
   }
}
