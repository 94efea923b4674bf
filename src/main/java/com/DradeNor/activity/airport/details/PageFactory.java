/*
 * Creates a T for each details page and gives titles and count.
 */
package com.DradeNor.activity.airport.details;

import com.DradeNor.activity.airport.details.page.AirportDetailsPage;

public interface PageFactory<T> {

    T createFragment(AirportDetailsPage airportDetailsPage);
    CharSequence getTitle(int position);
    int size();
}
