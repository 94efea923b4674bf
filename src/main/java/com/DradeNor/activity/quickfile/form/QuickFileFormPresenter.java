/*
 * Declares what a quick-file form presenter must offer: handlers the view calls when the user acts
 * on fields, pickers and dialogs; a pair of methods that start and stop event subscriptions; and
 * getters for the EOBT date and time parts.
 */
package com.DradeNor.activity.quickfile.form;

import androidx.annotation.Nullable;

import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.Crew;
import com.DradeNor.database.model.SidStar;

public interface QuickFileFormPresenter {

    void onActionCloseAirportsDialog();
    void onActionSetupView();

    void onActionSwitchFileToAddresses(boolean isChecked);

    void onActionSetDate(final int year, final int month, final int day);

    void onActionSetTime(int hour, int minute);

    void onActionSetEnrouteTime(int hours, int minutes);

    void onActionSetEndurance(int hours, int minutes);

    void onActionClickDateTimeNow();

    void onActionClickTimePlusFive();

    void onActionClickEnrouteTime();

    void onActionClickEndurance();

    void onActionAddAircraft();

    void onActionEditRemarks();

    void onActionSelectCommander(Crew crew);

    void onActionSelectFlightRule(String flightRule, boolean isUser, boolean forcedByRoutes);

    void onActionSelectFlightType(String type);

    void onActionSelectFlightSTS(String STR);

    void onActionSelectAircraft(int position);

    void onActionClickEditFilingAddresses();

    void onActionHideAutoroute();


    /**
     * Subscribing and unsubscribing are declared as a separate pair, apart from the action
     * handlers.
     */
    void subscribeOnEvents();

    void unSubscribeFromEvents();


    void onActionSwitchEETAuto(boolean isChecked);

    void onActionSwitchEnduranceAuto(boolean isChecked);

    void onActionSetFlightLevel(String alt);

    void onActionApplyAlternate(@Nullable Airport alternate, @Nullable SidStar alternateProcedure, @Nullable String ALat, @Nullable String ALon, boolean mAlternatesAutoSwitch);
    void onShowAlternateDialog(boolean aircraftHasFMS);

    void onActionSpeedChanged(String speed);

    /**
     * The five EOBT getters return the date-time one part at a time, matching how onActionSetDate
     * and onActionSetTime split their arguments.
     */
    int getEobtYears();

    int getEobtMonths();

    int getEobtDays();

    int getEobtHours();

    int getEobtMinutes();
}
