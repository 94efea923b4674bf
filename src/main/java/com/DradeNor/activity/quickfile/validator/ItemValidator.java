/*
 * Contract for validators that return integer result codes and expose their valid and error codes.
 */
package com.DradeNor.activity.quickfile.validator;

public interface ItemValidator<T> {

    int isValid(T item);

    int getValidCodeResult();

    int getErrorCodeResult();

}
