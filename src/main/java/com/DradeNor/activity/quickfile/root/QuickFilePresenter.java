/*
 * Declares the quick-file screen's main presenter actions: tab switching, saving, using and filing
 * a plan, close, pause and resume, byte-coded fragment show and hide state, loading a flight plan
 * by id, and handling the draft and location.
 */
package com.DradeNor.activity.quickfile.root;

import android.location.Location;

import com.DradeNor.database.model.plan.PlanData;

public interface QuickFilePresenter {


    void onActionClickTabForm();

    void onActionClickTabChart();

    void onActionClickSave();
    void onActionSaveValidTemplate();
    void onActionClickUse();


    void onActionClickClose();

    void subscribeOnEvents();

    void unSubscribeFromEvents();

    byte onActionHideFragments(byte fragmentState);
    void onActionShowFragments(byte openState);

    boolean isFormOpened();


    void actionGetFlightPlan(String id);

    void onActionClickFile();

    void onActionPause();

    void onActionResume();

    void onActionContinueFiling();


    void clearPlanDraft();

    PlanData getValidDraft();

    void setLocation(Location location);
}
