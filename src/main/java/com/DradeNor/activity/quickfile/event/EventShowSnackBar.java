/*
 * Wraps a single final message string, read back through getMessage.
 */
package com.DradeNor.activity.quickfile.event;

public class EventShowSnackBar {

    public final String mMessage;

    public EventShowSnackBar(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
