/*
 * Bus message carrying the email and crew list that LoadBriefingOnlyFeatureJob loaded; only the
 * list has a getter.
 */
package com.DradeNor.features.manager.job;

import com.DradeNor.database.model.Crew;

import java.util.List;

public class BriefingOnlyJobEvent {
    public final List<Crew> mCrewList;
    public final String mEmail;

    public BriefingOnlyJobEvent(String email, List<Crew> crewList) {
        mEmail = email;
        mCrewList = crewList;
    }

    public List<Crew> getCrewList() {
        return mCrewList;
    }

}
