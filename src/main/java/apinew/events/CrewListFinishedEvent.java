/*
 * Event that wraps a crew list response so that a finished crew request can reach its subscribers
 * through the event bus.
 */
package apinew.events;

import apinew.rest.model.ApiResponseCrew;

public class CrewListFinishedEvent {

    public final ApiResponseCrew apiResponseCrew;

    public CrewListFinishedEvent(final ApiResponseCrew apiResponseCrew) {
        this.apiResponseCrew = apiResponseCrew;
    }

    public ApiResponseCrew getApiResponseCrew() {
        return apiResponseCrew;
    }
}
