/*
 * Carries the result of a plan edit together with two flags: whether the plan goes to file and
 * whether it is a template. isValid lets a receiver check that the response holds usable plan data
 * before reading it.
 */
package com.DradeNor.activity.quickfile.event;

import apinew.rest.model.ApiResponsePlanEdit;

public class EditPlanFinishedAdvancedEditEvent {
    public final ApiResponsePlanEdit apiResponsePlanEdit;
    public boolean toFile;
    public boolean isTemplate;

    public EditPlanFinishedAdvancedEditEvent(ApiResponsePlanEdit apiResponsePlanEdit, boolean toFile, boolean isTemplate) {
        this.apiResponsePlanEdit = apiResponsePlanEdit;
        this.toFile = toFile;
        this.isTemplate = isTemplate;
    }

    public ApiResponsePlanEdit getApiResponsePlanEdit() {
        return apiResponsePlanEdit;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public boolean isToFile() {
        return toFile;
    }

    /**
     * Returns true only when the response, its plan edit data and the nested plan data are all
     * present and the status is present and reports success. The checks short-circuit left to
     * right, so a null at any level yields false instead of throwing.
     */
    public boolean isValid() {
        return getApiResponsePlanEdit() != null
                && getApiResponsePlanEdit().getPlanEditData() != null
                && getApiResponsePlanEdit().getPlanEditData().getPlanData() != null
                && getApiResponsePlanEdit().getStatus() != null
                && getApiResponsePlanEdit().getStatus().isSuccess();
    }
}
