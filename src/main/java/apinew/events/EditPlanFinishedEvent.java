/*
 * Event for a finished plan edit that carries the edit response together with two flags set by the
 * caller, toFile and isTemplate.
 */
package apinew.events;

import apinew.rest.model.ApiResponsePlanEdit;

public class EditPlanFinishedEvent {
    public final ApiResponsePlanEdit apiResponsePlanEdit;
    public boolean isTemplate;
    public boolean toFile;

    /**
     * The flags come in the order toFile then isTemplate, which is the reverse of the field order,
     * so swapped arguments still compile.
     */
    public EditPlanFinishedEvent(final ApiResponsePlanEdit apiResponsePlanEdit, final boolean toFile, final boolean isTemplate) {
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
}
