/*
 * These are the keys for validators in PlanDraftValidator's SparseArrays; their ascending order
 * sets the check order, so ALTERNATES (13) runs before ALTERNATE_1 and ALTERNATE_2.
 */
package com.DradeNor.activity.quickfile.validator;

public interface ValidatorTypes {
    int ADEP_POINT = 1;
    int ADES_POINT = 2;
    int EOBT_SAVE = 3;
    int EOBT_FILE = 4;
    int AIRCRAFT = 5;
    int SPEED = 6;
    int LVL = 7;
    int COMMANDER = 8;
    int POB = 9;
    int ENDURANCE = 10;
    int PHONE = 11;
    int EET = 12;
    int ALTERNATES = 13;
    int ALTERNATE_1 = 14;
    int ALTERNATE_2 = 15;
}
