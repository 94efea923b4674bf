/*
 * SKU id strings naming each feature, used as keys when looking up or filtering feature
 * availability.
 */
package com.DradeNor.features;

public interface SupportedFeatures {
    String FEATURE_BRIEFING_ONLY = "crewbriefingonly";
    String FEATURE_DEPART_BUTTON = "99101";
    String FEATURE_FLIGHT_ADDITIONAL_FILING_ADDRESSES = "99021";
    String FEATURE_FLIGHT_TEMPLATE = "99022";
    String FEATURE_WEATHER_RADAR_OVERLAY = "99103";
}
