/*
 * Holds no data; the type alone is the whole signal.
 */
package com.DradeNor.activity.quickfile.event;

public class EventAdvancedEditStart {
}
