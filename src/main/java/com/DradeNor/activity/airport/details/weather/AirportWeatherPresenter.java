/*
 * Marks the weather page's presenter; every method comes from the base page presenter.
 */
package com.DradeNor.activity.airport.details.weather;

import com.DradeNor.activity.airport.details.base.AirportDetailsPageBasePresenter;

public interface AirportWeatherPresenter extends AirportDetailsPageBasePresenter
{
}
