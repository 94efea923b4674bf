package com.DradeNor.location;

/**
 * What a client asks of RRLocationManager: minimum time (ms) and distance (m) between fixes, and
 * a priority (PRIORITY_HIGH_ACCURACY uses GPS as well as the network provider).
 */
public class RequestParameters {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public final long interval;
    public final float smallestDisplacement;
    public final int priority;

    private RequestParameters(Builder builder) {
        interval = builder.interval;
        smallestDisplacement = builder.smallestDisplacement;
        priority = builder.priority;
    }

    public static class Builder {
        private long interval = 10000;
        private float smallestDisplacement;
        private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setSmallestDisplacement(float smallestDisplacement) {
            this.smallestDisplacement = smallestDisplacement;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
