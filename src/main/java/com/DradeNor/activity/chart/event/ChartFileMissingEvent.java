/*
 * Empty event class with no fields, so only its type carries meaning.
 */
package com.DradeNor.activity.chart.event;

public class ChartFileMissingEvent {
}
