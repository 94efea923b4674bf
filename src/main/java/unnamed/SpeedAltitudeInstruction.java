/*
 * Holds the four text pieces of a speed and level change and writes them back in route form;
 * nothing is parsed or checked here.
 */
package unnamed;

/**
 * A speed and level change written after a point, e.g. "/N0120A045" (instruction 1).
 */
public class SpeedAltitudeInstruction {
    private final String speedUnit;
    private final String speedValue;
    private final String altitudeUnit;
    private final String altitudeValue;

    public SpeedAltitudeInstruction(String speedUnit, String speedValue, String altitudeUnit, String altitudeValue) {
        this.speedUnit = speedUnit;
        this.speedValue = speedValue;
        this.altitudeUnit = altitudeUnit;
        this.altitudeValue = altitudeValue;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    public String getSpeedValue() {
        return speedValue;
    }

    public String getAltitudeUnit() {
        return altitudeUnit;
    }

    public String getAltitudeValue() {
        return altitudeValue;
    }

    @Override
    public String toString() {
        // The pieces are joined with no separator after the slash, so units N and A with values
        // 0120 and 045 give "/N0120A045".
        return "/" + speedUnit + speedValue + altitudeUnit + altitudeValue;
    }
}
