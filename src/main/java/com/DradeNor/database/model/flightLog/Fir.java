/*
 * Holds the id, icao, country and name strings of a Fir. FlightLogPoint builds it with Gson from
 * stored JSON text, and toString prints every field quoted.
 */
package com.DradeNor.database.model.flightLog;

public class Fir {

    public String id;

    public String icao;

    public String country;

    public String name;

    @Override
    public String toString() {
        return "Fir{" +
                "id='" + id + '\'' +
                ", icao='" + icao + '\'' +
                ", country='" + country + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
