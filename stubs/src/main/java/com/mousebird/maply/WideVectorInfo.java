// Stand-in for the WhirlyGlobe-Maply renderer (not served): how wide (screen-width) lines are drawn.
package com.mousebird.maply;

public class WideVectorInfo extends VectorInfo {}
