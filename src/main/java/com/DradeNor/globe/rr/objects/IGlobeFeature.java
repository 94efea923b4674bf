/*
 * Lets a globe feature be shown or hidden.
 */
package com.DradeNor.globe.rr.objects;

public interface IGlobeFeature {
    void show();
    void hide();
}
