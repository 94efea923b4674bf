/*
 * Event that carries an aircraft list response; AircraftListJob posts it on the event bus when a
 * run ends with a non-null response.
 */
package apinew.events;

import apinew.rest.model.ApiResponseAircrafts;

public class AircraftListFinishedEvent {

    public final ApiResponseAircrafts apiResponseAircrafts;

    public AircraftListFinishedEvent(final ApiResponseAircrafts apiResponseAircrafts) {
        this.apiResponseAircrafts = apiResponseAircrafts;
    }

    public ApiResponseAircrafts getApiResponseAircrafts() {
        return apiResponseAircrafts;
    }
}
