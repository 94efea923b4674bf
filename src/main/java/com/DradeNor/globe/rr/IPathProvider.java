/*
 * Declares a lookup that gives an MBTiles image source for a path.
 */
package com.DradeNor.globe.rr;

import com.mousebird.maply.MBTilesImageSource;

public interface IPathProvider {
    MBTilesImageSource getMBTile(String path);
}
