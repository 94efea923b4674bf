/*
 * Declares ten int type codes, 1 to 10, and a source-retained IntDef that lists all of them, so
 * lint flags annotated ints outside that set; the annotation is discarded after compilation.
 */
package com.DradeNor.routeparser.tag;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

 public interface TagType {

    int TYPE_AIRWAY = 1;
    int TYPE_POINT = 2;

    /**
     * Values do not follow declaration order: TYPE_AIRPORT_IFR is 4 and TYPE_AIRPORT_VFR is 3, so
     * compare by constant, never by position.
     */
    int TYPE_AIRPORT_IFR = 4;
    int TYPE_AIRPORT_VFR = 3;
    int TYPE_UNKNOWN = 5;
    int TYPE_DCT = 6;



    int TYPE_STAY = 7;
    int TYPE_INSTRUCTION_FLIGHT_SPEED_LEVEL = 8;
    int TYPE_INSTRUCTION_FLIGHT_RULES = 9;
    int TYPE_SID_STAR = 10;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_AIRWAY,
            TYPE_POINT,
            TYPE_DCT,
            TYPE_AIRPORT_IFR,
            TYPE_AIRPORT_VFR,
            TYPE_UNKNOWN,
            TYPE_STAY,
            TYPE_INSTRUCTION_FLIGHT_SPEED_LEVEL,
            TYPE_INSTRUCTION_FLIGHT_RULES,
            TYPE_SID_STAR})
    @interface VreItemType {
    }
}
