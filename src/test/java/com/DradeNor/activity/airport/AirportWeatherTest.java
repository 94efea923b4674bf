/*
 * Signs an account in, fetches EGLL weather by calling GetAirportWeatherJob's onExecuteRequest
 * directly, and checks the label helpers on the decoded METAR and the raw TAF.
 */
package com.DradeNor.activity.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.airport.details.jobs.GetAirportWeatherJob;
import com.DradeNor.activity.airport.details.weather.AirportWeatherUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apinew.model.weather.Metar;
import apinew.model.weather.Weather;

/** An airport's weather is fetched and its decoded METAR is shown as wind, temperature and cloud labels. */
@RunWith(RobolectricTestRunner.class)
public class AirportWeatherTest {

    @Test
    public void decodedMetarIsLabelled() throws Exception {
        new StandInAccount();
        // EGLL 121150Z 24012KT 9999 FEW030 SCT045 14/08 Q1018 NOSIG
        Weather weather = new GetAirportWeatherJob("EGLL").onExecuteRequest().getAirportsWeather().get(0).getWeather();
        Metar metar = weather.getMetarDecoded();
        // 24012KT decodes to a direction of 240 and a speed of 12.
        assertEquals(Integer.valueOf(240), AirportWeatherUtilsKt.getWindDirection(metar.getWind()));
        assertEquals("240° 12 kt", AirportWeatherUtilsKt.createWindDirectionAndSpeed("240", String.valueOf(metar.getWind().mSpeed), "kt"));
        assertEquals("14°C / 8°C", AirportWeatherUtilsKt.createLabelTemperature(metar.getTemperature(), metar.getDewPoint()));
        // Cloud heights come in hundreds of feet: FEW030 becomes 3000 ft and SCT045 becomes 4500
        // ft, one layer per line.
        assertEquals("FEW 3000 ft\nSCT 4500 ft", AirportWeatherUtilsKt.createCloudsLabel(metar.getClouds()));
        assertTrue(weather.getTafRaw().startsWith("TAF EGLL"));
        // The line with only spaces is removed and the leading spaces before BECMG are trimmed.
        assertEquals("TAF EGLL\nBECMG", AirportWeatherUtilsKt.trimWhitespaceFromRawData("TAF EGLL\n   \n  BECMG"));
    }
}
