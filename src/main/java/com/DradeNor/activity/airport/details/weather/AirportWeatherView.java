/*
 * View side that the weather presenter drives: bind widgets once, then render a loaded weather
 * snapshot.
 */
package com.DradeNor.activity.airport.details.weather;

import apinew.model.weather.Weather;

import com.DradeNor.activity.airport.details.base.AirportDetailsPageBaseView;

public interface AirportWeatherView
        extends AirportDetailsPageBaseView
{
    void initViews();

    void showWeather(final Weather weather);
}
