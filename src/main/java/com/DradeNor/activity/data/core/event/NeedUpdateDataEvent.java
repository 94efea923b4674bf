/*
 * Marker EventBus event with no data, posted to tell the UI that a data update is needed.
 */
package com.DradeNor.activity.data.core.event;

public class NeedUpdateDataEvent {}
