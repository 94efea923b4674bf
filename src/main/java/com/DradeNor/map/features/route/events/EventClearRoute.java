/*
 * Has no fields or methods; an instance is a bare marker whose type alone identifies the event.
 */
package com.DradeNor.map.features.route.events;

public class EventClearRoute {
}
