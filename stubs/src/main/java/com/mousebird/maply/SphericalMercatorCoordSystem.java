// Stand-in for the WhirlyGlobe-Maply renderer (not served): the spherical mercator system the quad tile layers use.
package com.mousebird.maply;

public class SphericalMercatorCoordSystem extends CoordSystem {}
