package unnamed;

/**
 * A change of flight rules after a point, "IFR" or "VFR" (instruction 2).
 */
public class FlightRulesInstruction {
    private final String rules;

    public FlightRulesInstruction(String rules) {
        this.rules = rules;
    }

    public String getRules() {
        return rules;
    }

    @Override
    public String toString() {
        return " " + rules;
    }
}
