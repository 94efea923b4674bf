/*
 * Holds an en-route time and an endurance as final strings.
 */
package com.DradeNor.activity.quickfile.event;

public class EventUpdateEnduranceAndEET {

    public final String mEnrouteTime;
    public final String mEndurance;

    /**
     * Endurance comes first here, the reverse of the field order. Both parameters are strings, so
     * swapping the arguments still compiles without any warning.
     */
    public EventUpdateEnduranceAndEET(String endurance, String enrouteTime) {
        mEndurance = endurance;
        mEnrouteTime = enrouteTime;
    }

    public String getEndurance() {
        return mEndurance;
    }

    public String getEnrouteTime() {
        return mEnrouteTime;
    }
}
