/*
 * Contract with one operation, showAirports, which takes no arguments and returns nothing.
 */
package com.DradeNor.activity.quickfile.root;

public interface WGFeatures {

    void showAirports();

}
