// Stand-in for the WhirlyGlobe-Maply renderer (not served): a selection result (the selected marker or label).
package com.mousebird.maply;

public class SelectedObject {
    public Object selObj;

    SelectedObject(Object selObj) { this.selObj = selObj; }
}
