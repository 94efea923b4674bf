package unnamed;

/**
 * Shared single instance that renders each attribute with its own toString.
 */
public final class AttributeStringifier extends Lambda<CharSequence> implements Function1<Object, CharSequence> {
   public static final AttributeStringifier INSTANCE = new AttributeStringifier();

   @Override
   public final CharSequence invoke(Object it) {
      Intrinsics.f(it, "it");
      return it.toString();
   }

   public AttributeStringifier() {
      super(1);
   }
}
