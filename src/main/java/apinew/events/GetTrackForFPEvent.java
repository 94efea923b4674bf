/*
 * Event that wraps an ApiResponseGetTrackForFP; its toString includes the response's own toString,
 * so logging the event also shows the payload.
 */
package apinew.events;

import apinew.rest.model.ApiResponseGetTrackForFP;

public class GetTrackForFPEvent {

    public final ApiResponseGetTrackForFP apiResponseGetTrack;

    public GetTrackForFPEvent(final ApiResponseGetTrackForFP apiResponseGetTrack) {
        this.apiResponseGetTrack = apiResponseGetTrack;
    }

    public ApiResponseGetTrackForFP getApiResponseGetTrack() {
        return apiResponseGetTrack;
    }

    @Override
    public String toString() {
        return "GetTrackForFPEvent{" +
               "apiResponseGetTrack=" + apiResponseGetTrack +
               '}';
    }
}
