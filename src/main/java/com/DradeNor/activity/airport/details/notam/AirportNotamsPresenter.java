/*
 * Presenter contract for the NOTAM page, adding nothing to the shared airport-details presenter
 * base.
 */
package com.DradeNor.activity.airport.details.notam;

import com.DradeNor.activity.airport.details.base.AirportDetailsPageBasePresenter;

public interface AirportNotamsPresenter extends AirportDetailsPageBasePresenter {
}
