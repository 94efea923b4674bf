/*
 * Supplies cluster images for marker clustering by handing out one texture per distinct object
 * count in each cluster group pass. Each texture is a blank 1x1 ARGB texture, created the first
 * time a count appears. Calls must come in the order startClusterGroup, then makeClusterGroup once
 * per cluster, then endClusterGroup. The texture map only exists between the first and last of
 * these calls. Textures from one pass stay alive through the next pass and are removed when that
 * pass ends.
 */
package com.DradeNor.globe.wg.layers.helpers;

import android.graphics.Bitmap;

import com.mousebird.maply.ClusterGenerator;
import com.mousebird.maply.ClusterGroup;
import com.mousebird.maply.ClusterInfo;
import com.mousebird.maply.MaplyBaseController;
import com.mousebird.maply.MaplyTexture;
import com.mousebird.maply.Point2d;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;

public class RRMarkersClusterGenerator extends ClusterGenerator {

    /**
     * Maps a cluster's object count to its texture for the current pass. It is null outside a
     * start/end pair.
     */
    public HashMap<Integer, MaplyTexture> texByNumber;
    /**
     * Textures of the previous pass. They are removed at the end of the following pass, so
     * clusters still drawn with them keep a valid texture.
     */
    private HashMap<Integer, MaplyTexture> oldTextures;
    public TextAttribute font;
    public final MaplyBaseController.TextureSettings texSettings = new MaplyBaseController.TextureSettings();
    public Point2d size;
    public int clusterNumber;
    public float scale;
    public Point2d clusterLayoutSize;
    public boolean selectable;
    public double markerAnimationTime;
    public Bitmap bitmap;
    public float textSize = 0.f;

    public RRMarkersClusterGenerator(int clusterNumber) {
        // The default marker size is 64x64.
        this(clusterNumber, new Point2d(64.0, 64.0));
    }

    public RRMarkersClusterGenerator(int clusterNumber, Point2d size) {
        this.size = size;
        this.clusterNumber = clusterNumber;
        this.scale = 1.f;
        // This is the same Point2d object as size, so changing one through a shared reference
        // changes both.
        this.clusterLayoutSize = size;
        this.selectable = true;
        this.markerAnimationTime = 0.1;
    }


    @Override
    public void endClusterGroup()
    {
        super.endClusterGroup();
        // The previous group's textures are no longer shown, so they are removed here; this group's
        // textures are kept until the next group ends.
        if (oldTextures != null)
            baseController.removeTextures(new ArrayList<>(oldTextures.values()), MaplyBaseController.ThreadMode.ThreadAny);
        // Hands this pass's textures over for removal at the end of the next pass. Clearing
        // texByNumber means the next startClusterGroup builds a fresh cache.
        oldTextures = texByNumber;
        texByNumber = null;
    }

    @Override
    public int clusterNumber() {
        return clusterNumber;
    }

    @Override
    public Point2d clusterLayoutSize(){
        return clusterLayoutSize;
    }

    @Override
    public ClusterGroup makeClusterGroup(ClusterInfo info)
    {
        ClusterGroup clusGroup = new ClusterGroup();
        // Look up the number we're using for the texture cache.
        MaplyTexture tex = texByNumber.get(info.numObjects);
        if (tex == null) {
            // Clusters get a blank 1x1 texture
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            tex = baseController.addTexture(bitmap, texSettings, MaplyBaseController.ThreadMode.ThreadCurrent);
            texByNumber.put(info.numObjects,tex);
        }

        clusGroup.tex = tex;
        clusGroup.size = size;
        return clusGroup;
    }

    @Override
    public boolean selectable(){
        return selectable;
    }

    @Override
    public double markerAnimationTime(){
        return markerAnimationTime;
    }

    @Override
    public void startClusterGroup()
    {
        super.startClusterGroup();
        // The map must be created here because makeClusterGroup reads it without a null check.
        texByNumber = new HashMap<>();
    }
}
