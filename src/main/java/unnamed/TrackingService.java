package unnamed;

import com.DradeNor.database.model.aircraft.Aircraft;

/**
 * What the screens call on the bound tracking service.
 */
public interface TrackingService {
    boolean isTracking();

    void startTracking();

    void stopTracking();

    Aircraft getAircraft();

    void setAircraft(Aircraft craft);
}
