package unnamed;

/**
 * The "DCT" operation, code 510.
 */
public final class DctOperation extends Operation {

    /**
     * Default constructor.
     */
    public DctOperation() {
        // Carries no state of its own; the third argument is null.
        super(510, "DCT", null);
    }
}
