// Stand-in for the WhirlyGlobe-Maply renderer (not served): a coordinate system type.
package com.mousebird.maply;

public class CoordSystem {}
