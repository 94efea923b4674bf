// Stand-in for the WhirlyGlobe-Maply renderer (not served): an object the controller asks for updates before each frame.
package com.mousebird.maply;

public interface ActiveObject {
    void activeUpdate();
    boolean hasChanges();
}
