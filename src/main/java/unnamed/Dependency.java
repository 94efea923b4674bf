package unnamed;

/**
 * A value object. equals and hashCode cover all three fields, so two dependencies on the same
 * interface with different flags are distinct.
 */
public final class Dependency {
  public final Class<?> anInterface;

  /** 1 if the dependency is required. */
  public final int required;

  /** 0 if the dependency is direct. */
  public final int direct;

  /**
   * Creates a dependency that can be either required or optional, and either direct or not.
   */
  public Dependency(Class<?> anInterface, int required, int direct) {
    Preconditions.checkNotNull(anInterface, "Null dependency anInterface.");
    this.anInterface = (Class) anInterface;
    this.required = required;
    this.direct = direct;
  }

  /** A required, direct dependency on the given interface. */
  public static Dependency required(Class<?> anInterface) {
    return new Dependency(anInterface, 1, 0);
  }

  /** The anInterface of the dependent component. */
  public final Class<?> getAnInterface() {
    return anInterface;
  }

  /** {@code true} iff the component is a hard requirement. */
  public final boolean isRequired() {
    return required == 1;
  }

  /** {@code true} iff the dependency is direct. */
  public final boolean isDirect() {
    // The encoding is inverted from required: 0 means direct, so any nonzero value, including 1,
    // counts as indirect.
    return direct == 0;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof Dependency) {
      Dependency that = (Dependency) o;
      // Interfaces are compared by Class reference, not by name.
      return this.anInterface == that.anInterface
          && this.required == that.required
          && this.direct == that.direct;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    // Each field is folded in with multiply-then-xor, in the same order as equals. Int overflow
    // here is harmless for a hash.
    h *= 1000003;
    h ^= anInterface.hashCode();
    h *= 1000003;
    h ^= required;
    h *= 1000003;
    h ^= direct;
    return h;
  }

  @Override
  public final String toString() {
    return "Dependency{"
        + "anInterface="
        + anInterface
        + ", "
        + "required="
        + (required == 1)
        + ", "
        + "direct="
        + (direct == 0)
        + "}";
  }
}
