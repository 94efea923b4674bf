/*
 * View contract for the NOTAM page, adding widget setup and display of a non-empty NOTAM list.
 */
package com.DradeNor.activity.airport.details.notam;

import apinew.model.Notam;

import com.DradeNor.activity.airport.details.base.AirportDetailsPageBaseView;

import java.util.ArrayList;

public interface AirportNotamsView extends AirportDetailsPageBaseView {

    void initViews();

    void showNotams(ArrayList<Notam> notams);

}
