// Stand-in for the WhirlyGlobe-Maply renderer (not served): a layer the controller runs; tile layers page tiles as the view changes.
package com.mousebird.maply;

public class Layer {
    void start(MaplyBaseController control) {}
    void viewChanged() {}
    void stop() {}
}
