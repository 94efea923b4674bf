/*
 * Runs a plan draft through a keyed set of field validators and returns either the first error
 * code or RESULT_VALID. The constructor builds two SparseArrays once: the file set, which adds the
 * commander and phone checks, and the save set, which leaves them out. isValid picks a set for the
 * action through getValidators and stops at the first failing check, so each call reports at most
 * one error.
 */
package com.DradeNor.activity.quickfile.validator;

import android.util.SparseArray;

import com.DradeNor.activity.quickfile.PlanDraft;

import utils.LogUtils;

public class PlanDraftValidator {
    /**
     * Every validator is built with this as its valid code, so isValid can compare any validator's
     * result against it.
     */
    public static final int RESULT_VALID = 0;
    public static final String TAG = PlanDraftValidator.class.getSimpleName();

    /**
     * These are the error codes isValid can return; each validator added in prepareValidators gets
     * one of them as its error code.
     */
    public static final int RESULT_INVALID_ADEP = 1;
    public static final int RESULT_INVALID_ADES = 2;
    public static final int RESULT_INVALID_EOBT_ACTION_SAVE = 3;
    public static final int RESULT_INVALID_EOBT_ACTION_FILE = 4;
    public static final int RESULT_INVALID_AIRCRAFT = 5;
    public static final int RESULT_INVALID_SPEED = 6;
    public static final int RESULT_INVALID_LVL = 7;
    public static final int RESULT_INVALID_COMMANDER = 8;
    public static final int RESULT_INVALID_POB = 9;
    public static final int RESULT_INVALID_ENDURANCE = 10;
    public static final int RESULT_INVALID_PHONE = 11;
    public static final int RESULT_INVALID_EET = 12;
    public static final int RESULT_INVALID_ALT1 = 13;
    public static final int RESULT_INVALID_ALT2 = 14;
    public static final int RESULT_INVALID_ALTERNATES_ARE_EQUAL = 15;
    public static final int RESULT_INVALID_ALT1_EQUALS_TO_ADES = 16;
    public static final int RESULT_INVALID_ALT2_EQUALS_TO_ADES = 17;
    public static final int RESULT_INVALID_ALT1_ALT2_EQUAL_TO_ADES = 18;

    public enum ACTION_FOR_VALIDATE {
        SAVE_PLAN, FILE_PLAN, AUTOROUTE, ADVANCED_EDIT, VALIDATE_ROUTE, SAVE_TEMPLATE, TEMPLATE_ADVANCED_EDIT
    }

    /**
     * Both arrays are keyed by ValidatorTypes constants; SparseArray keeps its keys in ascending
     * order, so checks run in key order, not insertion order.
     */
    public final SparseArray<ItemValidator> mSaveValidators;
    public final SparseArray<ItemValidator> mFileValidators;

    public PlanDraftValidator() {
        mSaveValidators = prepareValidators(false);
        mFileValidators = prepareValidators(true);
    }

    /**
     * Keys are visited in ascending order: ADEP, ADES, aircraft, speed, level, commander, POB,
     * endurance, phone, EET, then ALTERNATES (13) before ALTERNATE_1 (14) and ALTERNATE_2 (15). A
     * draft with both a bad speed and a bad POB reports only RESULT_INVALID_SPEED.
     */
    public int isValid(PlanDraft planDraft, ACTION_FOR_VALIDATE action) {
        LogUtils.LOGD(TAG, "isValid: action: " + action);
        SparseArray<ItemValidator> validators = getValidators(action);
        for (int i = 0; i < validators.size(); i++) {
            ItemValidator validator = validators.get(validators.keyAt(i));
            int result = validator.isValid(planDraft);

            // On failure, the code reported comes from the failing validator's getErrorCodeResult,
            // not from result.
            if (result != PlanDraftValidator.RESULT_VALID) {
                return validator.getErrorCodeResult();
            }
        }

        return RESULT_VALID;
    }

    /**
     * Only FILE_PLAN uses the file set; every other listed action uses the save set, so commander
     * and phone go unchecked for them. A null action throws NullPointerException from the enum
     * switch.
     */
    private SparseArray<ItemValidator> getValidators(ACTION_FOR_VALIDATE action) {
        SparseArray<ItemValidator> list;

        switch (action) {
            case FILE_PLAN:
                list = mFileValidators;
                break;
            case SAVE_PLAN:
            case SAVE_TEMPLATE:
            case AUTOROUTE:
            case ADVANCED_EDIT:
            case VALIDATE_ROUTE:
            case TEMPLATE_ADVANCED_EDIT:
                list = mSaveValidators;
                break;
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }

        return list;
    }

    /**
     * Each call creates new validator instances, and each ValidatorTypes key holds exactly one
     * validator in the returned array.
     */
    private SparseArray<ItemValidator> prepareValidators(boolean file) {
        SparseArray<ItemValidator> list = new SparseArray<>();

        list.put(ValidatorTypes.ADEP_POINT, new AdepPointValidator(RESULT_VALID, RESULT_INVALID_ADEP));
        list.put(ValidatorTypes.ADES_POINT, new AdesPointValidator(RESULT_VALID, RESULT_INVALID_ADES));

        // The commander and phone validators are added only when filing.
        if (file) {
            list.put(ValidatorTypes.COMMANDER, new CommanderValidator(RESULT_VALID, RESULT_INVALID_COMMANDER));
            list.put(ValidatorTypes.PHONE, new PhoneValidator(RESULT_VALID, RESULT_INVALID_PHONE));
        }

        list.put(ValidatorTypes.AIRCRAFT, new AircraftValidator(RESULT_VALID, RESULT_INVALID_AIRCRAFT));
        list.put(ValidatorTypes.SPEED, new SpeedValidator(RESULT_VALID, RESULT_INVALID_SPEED));
        list.put(ValidatorTypes.LVL, new LvlValidator(RESULT_VALID, RESULT_INVALID_LVL));
        list.put(ValidatorTypes.POB, new PobValidator(RESULT_VALID, RESULT_INVALID_POB));
        list.put(ValidatorTypes.ENDURANCE, new EnduranceValidator(RESULT_VALID, RESULT_INVALID_ENDURANCE));
        list.put(ValidatorTypes.EET, new EetValidator(RESULT_VALID, RESULT_INVALID_EET));
        list.put(ValidatorTypes.ALTERNATE_1, new AltValidator(RESULT_VALID, RESULT_INVALID_ALT1, true, true));
        list.put(ValidatorTypes.ALTERNATE_2, new AltValidator(RESULT_VALID, RESULT_INVALID_ALT2, false, true));
        list.put(ValidatorTypes.ALTERNATES, new AlternatesValidator(
                        RESULT_VALID,
                        RESULT_INVALID_ALTERNATES_ARE_EQUAL,
                        RESULT_INVALID_ALT1_EQUALS_TO_ADES,
                        RESULT_INVALID_ALT2_EQUALS_TO_ADES,
                        RESULT_INVALID_ALT1_ALT2_EQUAL_TO_ADES
                )
        );

        return list;
    }
}
