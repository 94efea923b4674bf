/*
 * Declares three int subtype codes, 0 to 2, plus a source-retained IntDef that lets lint restrict
 * annotated ints to those codes.
 */
package com.DradeNor.routeparser.tag;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

 public interface TagSubType {

    int SUBTYPE_NONE = 0;
    int SUBTYPE_STAY_ENTER_POINT = 1;
    int SUBTYPE_STAY_EXIT_POINT = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SUBTYPE_NONE, SUBTYPE_STAY_ENTER_POINT, SUBTYPE_STAY_EXIT_POINT})
    @interface VreItemSubType {
    }
}
