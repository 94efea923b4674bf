/*
 * Feature for one named MBTile layer: the name fixed at construction keys every show and hide sent
 * to the draw API. selfCheck tells the superclass whether that file is absent from the MBTiles
 * base folder. It runs in the constructor and again before each timed show, so a file added or
 * removed later is noticed then. updateMBTile does nothing.
 */
package com.DradeNor.globe.rr.objects.features.mbtiles;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.objects.features.FeatureInitListener;
import com.DradeNor.globe.rr.objects.features.GlobeFeature;
import com.DradeNor.globe.rr.objects.features.IGlobeFeatureMBTile;
import com.DradeNor.globe.wg.WGPathProvider;

@SuppressWarnings("WeakerAccess")
public class GlobeMBtileMap extends GlobeFeature implements IGlobeFeatureMBTile {

    public static final String TAG = "GlobeMBtileMap";

    public final String mMBTileLayerName;

    public GlobeMBtileMap(IDrawAPI drawAPI, FeatureInitListener initListener, String mbTileName) {
        super(drawAPI, initListener);
        mMBTileLayerName = mbTileName;
        selfCheck();
    }

    @Override
    public void updateMBTile() {

    }

    @Override
    public void hide() {
        mDrawAPI.hideMBTile(mMBTileLayerName);
    }

    @Override
    public void selfCheck() {
        // checkMBTile looks for PATH_TO_MBTILES_BASE_FOLDER plus the name exactly as given, with
        // no extension added.
        super.selfCheck(!WGPathProvider.checkMBTile(mMBTileLayerName), TAG);
    }

    @Override
    public void show() {
        mDrawAPI.showMBTile(mMBTileLayerName);
    }

    @Override
    public void show(Long timePeriod) {
        selfCheck();
        // The Long is unboxed here, so a null period throws NullPointerException after the
        // self-check has already run.
        mDrawAPI.showMBTile(mMBTileLayerName, timePeriod.longValue());
    }
}
