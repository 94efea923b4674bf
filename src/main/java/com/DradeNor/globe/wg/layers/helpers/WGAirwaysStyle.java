/*
 * Builds map objects for airway vector tiles: line features become vector geometry and point
 * features become rotated text label markers. stylesForFeature creates one style per layer name,
 * chosen by the feature's geometry_type, and registers it under its UUID for styleForUUID. The
 * toolkit then calls each style's buildObjects per tile. Both styles keep only features whose
 * up/low flags match the airways state given at construction, and they stop early once mIsLayerRun
 * turns false. Label bitmaps are cached in an LRU cache that recycles bitmaps it drops. Per-tile
 * lists of textures, bitmaps and marker components let clearMarkersFromTile free one tile. Marker
 * state is guarded by the mMarkersComponent lock and vector state by the mVectorsComponent lock.
 */
package com.DradeNor.globe.wg.layers.helpers;

import lorrevio.App;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.DradeNor.R;
import com.DradeNor.globe.wg.drawapi.WGModel;
import com.DradeNor.globe.wg.layers.IGlobeController;
import com.DradeNor.globe.wg.layers.view.WGAirwayVectorInfo;
import com.mousebird.maply.AttrDictionary;
import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.MaplyBaseController;
import com.mousebird.maply.MaplyTexture;
import com.mousebird.maply.MaplyTileID;
import com.mousebird.maply.MarkerInfo;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.ScreenMarker;
import com.mousebird.maply.VectorInfo;
import com.mousebird.maply.VectorObject;
import com.mousebird.maply.VectorStyle;
import com.mousebird.maply.VectorStyleInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import static utils.LogUtils.LOGD;

public class WGAirwaysStyle implements VectorStyleInterface {

    public final HashMap<String, VectorStyleSimple> mStylesByLayerName;
    public final HashMap<String, VectorStyleSimple> mStylesByUUID;
    public final MaplyBaseController.ThreadMode mThreadMode;
    public final VectorInfo vectorInfo = new WGAirwayVectorInfo();

    /**
     * Every marker component added so far; this list is also the lock for all marker bookkeeping.
     */
    public final List mMarkersComponent = new ArrayList<>(COMPONENTS_INITIAL_CAPACITY);
    /**
     * Every vector component added so far; this list is also the lock for it.
     */
    public final List mVectorsComponent = new ArrayList<>(COMPONENTS_INITIAL_CAPACITY);
    /**
     * The marker component of each tile, used to find and remove one tile's labels.
     */
    public final ConcurrentHashMap<MaplyTileID, ComponentObject> mMarkersComponentHM = new ConcurrentHashMap<>(COMPONENTS_MARKERS_HASH_MAP_SIZE);

    /**
     * The textures created for each tile's labels, removed together with that tile's markers.
     */
    public final HashMap<MaplyTileID, List<MaplyTexture>> mTexturesOnTile = new HashMap<>(COMPONENTS_MARKERS_HASH_MAP_SIZE);

    /**
     * Cache key and bitmap of each label placed on a tile.
     */
    public final HashMap<MaplyTileID, List<Pair<String, Bitmap>>> mBitmapsOnTile = new HashMap<>(COMPONENTS_MARKERS_HASH_MAP_SIZE);


    /**
     * LruCache counts entries by default, so this holds at most 1000 label bitmaps before evicting
     * the least recently used.
     */
    public final ImageCache mBitmapsCache = new ImageCache(1000);

    public final IGlobeController globeController;

    /**
     * A flag shared with the caller. Both build loops check it on each feature and stop early once
     * it is false.
     */
    public final AtomicBoolean mIsLayerRun;
    /**
     * Compared with WGModel.AW_GROUP_HIGH and AW_GROUP_LOW to decide which airways are shown.
     */
    public final int mCurrentAirwaysState;

    public static final int COMPONENTS_INITIAL_CAPACITY = 1000;
    public static final int COMPONENTS_MARKERS_HASH_MAP_SIZE = 1000;
    public static final int TEXTURE_INITIAL_CAPACITY = 200;
    public static final int BITMAP_INITIAL_CAPACITY = 200;

    public static final String JSON_KEY_LAYER_ORDER = "layer_order";
    public static final String JSON_KEY_UP = "up";
    public static final String JSON_KEY_LOW = "low";
    public static final String JSON_KEY_GEOMETRY_TYPE = "geometry_type";
    public static final String JSON_KEY_IDENT = "ident";
    public static final String JSON_KEY_LINE_ANGLE = "line_angle";
    public static final String JSON_KEY_TEXT_ANGLE = "text_angle";
    public static final String JSON_KEY_AIRWAYS_LABELS = "airways-labels";
    public static final String JSON_KEY_DIRECTED = "directed";
    public static final int DIRECTED_VALUE = 1;

    /**
     * Base label images, loaded once here. Text is drawn onto them when a label bitmap is not
     * cached.
     */
    public final Bitmap mBitmapUndirected;
    public final Bitmap mBitmapInitialRight;
    public final Bitmap mBitmapInitialLeft;

    public WGAirwaysStyle(IGlobeController globeController, int currentAirwaysState, AtomicBoolean isLayerRun){
        mIsLayerRun = isLayerRun;
        mCurrentAirwaysState = currentAirwaysState;
        mThreadMode = MaplyBaseController.ThreadMode.ThreadCurrent;
        mStylesByUUID = new HashMap<>();
        mStylesByLayerName = new HashMap<>();
        this.globeController = globeController;
            mBitmapUndirected = AirwaysLabelsUtils.Companion.getBitmapFromResources(App.getAppContext(), R.drawable.ic_airway_label);
            mBitmapInitialRight = AirwaysLabelsUtils.Companion.getBitmapFromResources(App.getAppContext(), R.drawable.ic_airway_label_right);
            mBitmapInitialLeft = AirwaysLabelsUtils.Companion.getBitmapFromResources(App.getAppContext(), R.drawable.ic_airway_label_left);
    }

    @NonNull
    private MarkerInfo createMarkerInfo() {
        MarkerInfo markerInfo = new MarkerInfo();
        markerInfo.setLayoutImportance(1.f);
        markerInfo.disposeAfterUse = true;
        markerInfo.setDrawPriority(100150);
        markerInfo.setClusterGroup(7);
        return markerInfo;
    }

    /**
     * A missing key reads as 0, so a feature without up or low counts as not in that group.
     */
    private int getInt(AttrDictionary dictionary, String key) {
        Integer intValue = dictionary.getInt(key);
        if (intValue != null) {
            return intValue;
        }
        return 0;
    }

    /**
     * evictAll passes every cached bitmap through entryRemoved, which recycles it.
     */
    public void clear(){
        clearAllMarkers();
        clearAllVectors();
        mBitmapsCache.evictAll();
    }

    /**
     * Bitmaps listed per tile are not recycled here; cached ones are recycled later by clear's
     * evictAll.
     */
    public void clearAllMarkers() {
        synchronized (mMarkersComponent) {
            globeController.removeObjects(mMarkersComponent, MaplyBaseController.ThreadMode.ThreadCurrent);
            mMarkersComponent.clear();
            mMarkersComponentHM.clear();
            for (List<MaplyTexture> listTex : mTexturesOnTile.values()) {
                if (!listTex.isEmpty()) {
                    globeController.removeTextures(listTex, MaplyBaseController.ThreadMode.ThreadCurrent);
                }
            }
            mTexturesOnTile.clear();
            mBitmapsOnTile.clear();
        }
    }
    public void clearAllVectors(){
        synchronized (mVectorsComponent) {
            globeController.removeObjects(mVectorsComponent,MaplyBaseController.ThreadMode.ThreadCurrent);
            mVectorsComponent.clear();
        }
    }

    public void clearMarkersFromTile(MaplyTileID tileID){
        synchronized (mMarkersComponent) {
        // The tile's component is taken out first. A tile with no marker component leaves its
        // texture and bitmap lists untouched.
        ComponentObject componentObject = mMarkersComponentHM.remove(tileID);

        if(componentObject != null){
            globeController.removeObject(componentObject,MaplyBaseController.ThreadMode.ThreadCurrent);

            List<MaplyTexture> listTex = mTexturesOnTile.get(tileID);
            List<Pair<String, Bitmap>> listBmp = mBitmapsOnTile.get(tileID);

            if(listTex != null && listTex.size() > 0){
                globeController.removeTextures(listTex, MaplyBaseController.ThreadMode.ThreadCurrent);
                listTex.clear();
            }

            if(listBmp != null){
                // Bitmaps still held by the cache are recycled by the cache itself
                for (Pair<String, Bitmap> pair : listBmp) {
                    Bitmap cachedBitmap = mBitmapsCache.get(pair.first);
                    if (cachedBitmap == null){
                        if(pair.second != null) {
                            pair.second.recycle();
                            LOGD("AIRWAYS_CACHE", "remove from mBitmaps: " + mBitmapsCache.size());
                        }
                    }
                }
                listBmp.clear();
            }
            // Drops the tile's now-empty lists so the maps only hold tiles that still have
            // markers.
            mBitmapsOnTile.remove(tileID);
            mTexturesOnTile.remove(tileID);

            LOGD("AIRWAYS_CACHE","remove from "+tileID.toString());
            LOGD("AIRWAYS_CACHE","remove from mMemoryCacheTex: "+mTexturesOnTile.size()+", mMemoryCacheBmp: "+ mBitmapsOnTile.size());
            LOGD("AIRWAYS_CACHE","remove from listBmp: "+ listBmp.size()+", listTex: "+ listTex.size());
            LOGD("AIRWAYS_CACHE","clearMarkersFromTile mBitmaps size: "+ mBitmapsCache.size());


        }

        }
    }

    public class ImageCache extends LruCache <String, Bitmap>{
        public ImageCache(int maxSize){
            super(maxSize);
        }
        @Override
        public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            oldValue.recycle();
            LOGD("AIRWAYS_CACHE","entryRemoved mBitmaps");
        }
    }



    @Override
    public VectorStyle styleForUUID(String uuid, MaplyBaseController maplyBaseController) {
        // Returns null for a UUID that no style produced.
        return mStylesByUUID.get(uuid);
    }

    @Override
    public boolean layerShouldDisplay(String layerName, MaplyTileID tileID) {
        // All layers are shown; filtering by airways state happens inside buildObjects.
        return true;
    }

    @Override
    public VectorStyle[] stylesForFeature(AttrDictionary attributes, MaplyTileID tileID, String layerName, MaplyBaseController viewC) {

        // A style is built once per layer name. The first feature seen decides the layer_order and
        // geometry type used for the whole layer.
        VectorStyleSimple tmpStyle = mStylesByLayerName.get(layerName);

        if (tmpStyle == null) {
            int layerOrder = getInt(attributes, JSON_KEY_LAYER_ORDER);
            int geometryType = getInt(attributes, JSON_KEY_GEOMETRY_TYPE);

            switch (geometryType) {
                case 1: {
                    // Points are labels drawn above lines. For example, layer_order 3 gives
                    // priority 100153.
                    tmpStyle = new VectorStyleSimplePoint(layerOrder + 100150);
                    break;
                }
                case 2: {
                    // Lines with layer_order 3 get priority 50203.
                    tmpStyle = new VectorStyleSimpleLinear(layerOrder + 50200);
                    break;
                }
                default:
                    break;
            }

            // Any geometry type other than 1 or 2 gets no style and nothing is cached, so the next
            // feature of that layer is checked again.
            if (tmpStyle == null) {
                return null;
            }

            mStylesByLayerName.put(layerName, tmpStyle);
            mStylesByUUID.put(tmpStyle.getUuid(), tmpStyle);
        }

        return new VectorStyle[]{tmpStyle};
    }

    public abstract class VectorStyleSimple implements VectorStyle {
        public String uuid = null;
        /**
         * The default is overwritten by both subclass constructors.
         */
        public int drawPriority = 50200;

        @Override
        public boolean geomIsAdditive() { return false; }

        @Override
        public String getUuid() {
            // Generated on first call and then reused, so the key stored in mStylesByUUID keeps
            // matching this style.
            if (uuid == null)
                uuid = " " + Math.random()*1000000 + Math.random()*10000;
            return uuid;
        }
    }

    private boolean checkCurrentState(int airwaysState, int up, int low) {
        // Up flags count only in the high state and low flags only in the low state. For example,
        // up=1, low=0 is shown when high and hidden when low.
        return airwaysState == WGModel.AW_GROUP_HIGH && up == 1 || airwaysState == WGModel.AW_GROUP_LOW && low == 1;
    }

    public class VectorStyleSimpleLinear extends WGAirwaysStyle.VectorStyleSimple {

        public double red, green, blue;

        public VectorStyleSimpleLinear(int drawPriority) {
            this.drawPriority = drawPriority;
            red = 0.f; green = 0.f; blue = 0.f;
        }

        /**
         * Copies the features that match the current state into localVectors. If the layer stops,
         * the list may hold only part of the matching features.
         */
        private void setupAirwaysLines(Iterator<VectorObject> iterator, ArrayList<VectorObject> localVectors) {

            while (iterator.hasNext() && mIsLayerRun.get()) {
                VectorObject next = iterator.next();

                AttrDictionary attributes = next.getAttributes();
                int up = getInt(attributes, JSON_KEY_UP);
                int low = getInt(attributes, JSON_KEY_LOW);

                if (checkCurrentState(mCurrentAirwaysState, up, low)) {
                    localVectors.add(next);
                }
            }
        }

        @Override
        public ComponentObject[] buildObjects(List<VectorObject> vectors, MaplyTileID tileID, MaplyBaseController viewC) {

            ComponentObject compObj = null;
            final ArrayList<VectorObject> localVectors = new ArrayList<>();


            final Iterator<VectorObject> iterator = vectors.iterator();

            setupAirwaysLines(iterator, localVectors);

            // Even an empty list is passed to addVectors. A stopped layer or missing controller
            // yields null without adding anything.
            if (mIsLayerRun.get() && viewC != null) {
                synchronized (mVectorsComponent) {
                    compObj = viewC.addVectors(localVectors, vectorInfo, mThreadMode);
                    mVectorsComponent.add(compObj);
                }
            }else {
                return null;
            }

            if (compObj != null) {
                return new ComponentObject[]{compObj};
            } else {
                return null;
            }


        }
    }


    public class VectorStyleSimplePoint extends VectorStyleSimple {

        public VectorStyleSimplePoint(int drawPriority) {
            this.drawPriority = drawPriority;
        }

        public MaplyBaseController.TextureSettings settings = new MaplyBaseController.TextureSettings();


        /**
         * Maps a line angle in degrees to a label side and a rotation in radians. 30 gives right
         * and 60°, about 1.047 rad. -30 gives left and -60°, about -1.047 rad. Angles outside
         * [-180, 180), such as 180, keep their value with right false, so 180 gives π rad.
         */
        private BmpAngle calculateRotationText(double angle) {

            boolean right = false;

            if (angle >= 0 && angle < 180) {
                right = true;
                angle = 90 - angle;
            } else if (angle >= -180 && angle < 0) {
                right = false;
                angle = -90 - angle;
            }

            Double radOrigin = (angle * Math.PI) / 180;
            return new BmpAngle(right, radOrigin);
        }


        @NonNull
        private ScreenMarker createScreenMarker(Point2d location, Point2d pt, double rotation, MaplyTexture texture) {
            ScreenMarker marker = new ScreenMarker();
            marker.loc = location;
            marker.size = pt;
            marker.tex = texture;
            marker.rotation = rotation;
            return marker;
        }

        @Override
        public ComponentObject[] buildObjects(List<VectorObject> vectors, MaplyTileID tileID, MaplyBaseController viewC) {

            // Labels are only built from level 8 down; lower levels return null and add nothing.
            if (tileID == null || tileID.level < 8) {
                return null;
            }

            ComponentObject markerComp = null;

            // Locks are taken in the order marker list then controller, while the clear methods
            // take only the marker list lock.
            synchronized (mMarkersComponent) {
            synchronized (viewC) {
                final ArrayList<ScreenMarker> localMarkers = new ArrayList<>();
                final Iterator<VectorObject> iterator = vectors.iterator();
                final MarkerInfo markerInfo = createMarkerInfo();

                Bitmap cachedBitmap;
                MaplyTexture tex;


                // The lists are reused if the tile already has entries, so rebuilding a tile
                // appends to them.
                List<MaplyTexture> listTex = mTexturesOnTile.get(tileID);
                List<Pair<String, Bitmap>> listBmp = mBitmapsOnTile.get(tileID);

                if (listTex == null) {
                    listTex = new ArrayList<>(TEXTURE_INITIAL_CAPACITY);
                }
                if (listBmp == null) {
                    listBmp = new ArrayList<>(BITMAP_INITIAL_CAPACITY);
                }


                while (iterator.hasNext() && mIsLayerRun.get()) {

                    VectorObject next = iterator.next();

                    AttrDictionary attributes = next.getAttributes();
                    // Matches the key text anywhere in the dictionary's string form, whether in a
                    // key or a value.
                    String string = attributes.toString();

                    // skip features that are not airway labels
                    if (!string.contains(JSON_KEY_AIRWAYS_LABELS)) {
                        continue;
                    }

                    int up = getInt(attributes, JSON_KEY_UP);
                    int low = getInt(attributes, JSON_KEY_LOW);

                    // skip points that are not for the current mCurrentAirwaysState
                    if (!checkCurrentState(mCurrentAirwaysState, up, low)) {
                        continue;
                    }

                    String ident = attributes.getString(JSON_KEY_IDENT);
                    if (ident == null) {ident = "";}
                    String lineAngle = attributes.getString(JSON_KEY_LINE_ANGLE);
                    String textAngle = attributes.getString(JSON_KEY_TEXT_ANGLE);

                    // Both angles must be present and non-empty, but only line_angle feeds the
                    // rotation.
                    if (lineAngle != null && textAngle != null && !TextUtils.isEmpty(textAngle) && !TextUtils.isEmpty(lineAngle)) {
                        String directedStr = attributes.getString(JSON_KEY_DIRECTED);
                        // The directed attribute is parsed as an integer; 1 counts as directed,
                        // and any other number selects the undirected image.
                        boolean directed = Integer.parseInt(directedStr) == DIRECTED_VALUE;

                        // The cache key is the ident plus the directed flag. For example, ident A1
                        // with directed 1 gives A1_1, so equal labels share one bitmap across
                        // tiles.
                        String centroid = ident + "_" + directedStr;
                        Point2d pt = next.centroid();
                        if (pt != null) {


                            BmpAngle bmpAngle = calculateRotationText(Integer.parseInt(lineAngle));
                            // Right and left images are only used for directed airways.
                            Bitmap drawable = bmpAngle.isRight() ? mBitmapInitialRight : mBitmapInitialLeft;
                            if (!directed) {
                                drawable = mBitmapUndirected;
                            }

                            cachedBitmap = mBitmapsCache.get(centroid);

                            if (cachedBitmap == null) {
                                cachedBitmap = AirwaysLabelsUtils.Companion.drawTextToBitmap(drawable, ident);

                                mBitmapsCache.put(centroid, cachedBitmap);
                                LOGD("AIRWAYS_CACHE", "put to mBitmaps: " + mBitmapsCache.size());
                            }

                            // A new texture is made for every label, even when the bitmap came
                            // from the cache. It is recorded in listTex so tile removal frees it.
                            tex = viewC.addTexture(cachedBitmap, settings, MaplyBaseController.ThreadMode.ThreadCurrent);

                            listBmp.add(new Pair<>(centroid, cachedBitmap));
                            listTex.add(tex);

                            // Marker size in screen units equals the bitmap's pixel size, and the
                            // rotation is in radians.
                            localMarkers.add(createScreenMarker(pt, new Point2d(cachedBitmap.getWidth(), cachedBitmap.getHeight()), bmpAngle.getAngle(), tex));
                        }
                    }
                }

                // The lists are stored even when empty, before the run check below. This way
                // textures already created stay reachable for clearAllMarkers.
                mBitmapsOnTile.put(tileID, listBmp);
                mTexturesOnTile.put(tileID, listTex);

                LOGD("AIRWAYS_CACHE","put tile "+tileID.toString());

                LOGD("AIRWAYS_CACHE","put to mMemoryCacheTex: "+mTexturesOnTile.size()+", mMemoryCacheBmp: "+ mBitmapsOnTile.size());
                LOGD("AIRWAYS_CACHE","put to listBmp: "+ listBmp.size()+", listTex: "+ listTex.size());

                if (!mIsLayerRun.get() || viewC == null) {
                    return null;
                }

                markerComp = viewC.addScreenMarkers(localMarkers, markerInfo, mThreadMode);
                if (markerComp != null) {
                    mMarkersComponentHM.put(tileID, markerComp);
                    mMarkersComponent.add(markerComp);
                }

            }
            }


            if (markerComp != null) {
                return new ComponentObject[]{markerComp};
            } else {
                return null;
            }
        }

        /**
         * Holds the label side and rotation produced by calculateRotationText.
         */
        public class BmpAngle {
            public boolean right;
            public double angle;

            public BmpAngle(boolean right, double angle) {
                this.right = right;
                this.angle = angle;
            }

            public double getAngle() {
                return angle;
            }

            public boolean isRight() {
                return right;
            }
        }
    }


}
