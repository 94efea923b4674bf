// Stand-in for the WhirlyGlobe-Maply renderer (not served): the handle of the objects one add call put on the globe, with the info they were added with.
package com.mousebird.maply;

import java.util.List;

public class ComponentObject {
    public final List<Object> objects;
    public final Object info;
    public volatile boolean enable = true;

    ComponentObject(List<Object> objects, Object info) { this.objects = objects; this.info = info; }
}
