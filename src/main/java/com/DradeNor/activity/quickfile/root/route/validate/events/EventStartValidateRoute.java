package com.DradeNor.activity.quickfile.root.route.validate.events;

/**
 * Event posted to start route validation.
 */

public class EventStartValidateRoute {

    /**
     * Has no fields, so every instance means the same thing.
     */
    public EventStartValidateRoute() {
    }
}
