/*
 * Declares what a quick-file form screen must do for its presenter. This includes setters that
 * place strings into form fields, calls that show or hide sections, pickers, dialogs and warnings,
 * and flags such as EET auto mode. Values arrive as strings, so formatting stays on the caller's
 * side.
 */
package com.DradeNor.activity.quickfile.form;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.SidStar;

public interface QuickFileFormView {

    void setDateAndTime(String date, String time);

    void setEnduranceAndEET(String endurance, String enrouteTime);

    /**
     * The picker's starting hour and minutes arrive as two separate strings.
     */
    void showEnduranceTimePicker(String hour, String minutes);

    void showEnrouteTimePicker(String hour, String minutes);

    void setAddresses(String addresses);

    void showAddressesSection();

    void hideAddressesSection();

    void refreshDOFVisibility();

    void refreshPlanLabelVisibility();

    void setFlightNumber(String flightNumber);

    void setPhoneNumber(String phoneNumber);

    void setCommander(String commander);

    void setPOB(String pob);

    void setFlightRule(String flightRule);

    void setFlightType(String flightType);

    void setFlightSTR(String flightSTR);

    void setFileToAddresses(boolean isFile);

    void setFileToAddressesEnable(boolean isEnable);

    void setRemarks(String remarks);

    void setPlanLabel(String planLabel);

    void initViews();

    void setupViews();

    /**
     * Receives a ready adapter with the position to select, so the view need not know how the list
     * or its placeholder row was built.
     */
    void initAircraftSpinner(AircraftsArrayAdapter aircraftsArrayAdapter, int currentSelectedPosition);

    void showHideAircraftProgress(boolean isVisible);

    void openAddAircraftDialog();

    void commitPlanDraft();

    void showEditFilingAddressesDialog();

    void showEditRemarksDialog();

    void updateFromSettings();

    void setEETAuto(boolean eetAuto);

    void setAutomaticFlightRuleChange(boolean value);

    void setFlightSpeed(String speed);

    void setFlightLevel(String alt);

    /**
     * Only icao is non-null; the departure location, alternate, procedure and coordinates may each
     * be null.
     */
    void showAlternateDialog(@NonNull String icao, @Nullable Location mDepartureAirportLocation, @Nullable Airport alternate, @Nullable SidStar alternateProcedure, @Nullable String ALat, @Nullable String ALon, boolean mAlternatesAutoSwitch);
    
    void showOffBlockTimeInPast();

    /**
     * Takes the label text and its visibility in one call, so both are updated together.
     */
    void setAlternateLabel(String alternateLabel, boolean isAlternateVisible);

    void highlightEndurance(boolean highlight);
}
