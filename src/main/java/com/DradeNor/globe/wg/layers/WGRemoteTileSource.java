/*
 * Supplies image tiles to a Maply quad image layer, reading each tile from a local cache file when
 * one exists and otherwise downloading it with OkHttp. startFetchForTile builds the URL and the
 * cache path and hands them to a new ConnectionTask, which decodes the bitmap, writes successful
 * downloads back to the cache, and reports the result through reportTile on the layer's own
 * thread. An optional TileSourceDelegate is told before a network load starts and can veto it;
 * later it hears whether the tile loaded from cache, loaded from the network, or failed. Every
 * request carries NET_TAG, so clear can cancel all of them together.
 */
package com.DradeNor.globe.wg.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.mousebird.maply.CoordSystem;
import com.mousebird.maply.MaplyBaseController;
import com.mousebird.maply.MaplyImageTile;
import com.mousebird.maply.MaplyTileID;
import com.mousebird.maply.Mbr;
import com.mousebird.maply.QuadImageTileLayer;
import com.mousebird.maply.QuadImageTileLayerInterface;
import com.mousebird.maply.RemoteTileInfo;
import com.mousebird.maply.SphericalMercatorCoordSystem;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;

/**
 * A Remote Tile Source is responsible for fetching images from a remote server and
 * caching them locally.
 */

public class WGRemoteTileSource implements QuadImageTileLayer.TileSource {

    public OkHttpClient client;
    public MaplyBaseController controller;
    public boolean hasPremultiplyOption;
    public RemoteTileInfo tileInfo;
    /**
     * Shared tag placed on every request this source builds, which lets clear cancel all of them
     * with a single client.cancel call.
     */
    public Object NET_TAG;
    public CoordSystem coordSys = new SphericalMercatorCoordSystem();
    public boolean debugOutput = false;
    public TileSourceDelegate delegate = null;
    /**
     * Stays null unless setCacheDir is called; with no cache directory, tiles are always fetched
     * remotely and never written to disk.
     */
    public File cacheDir = null;
    /**
     * Passed unchanged to every delegate callback so one delegate can tell several sources apart.
     */
    public final int layerNumber;

    /**
     * tileStartLoading is asked before each network request, and a false answer skips the
     * download. The other three callbacks run on the layer thread once the outcome is known.
     */
    public interface TileSourceDelegate{
        Boolean tileStartLoading(int levelNo, MaplyTileID tile);
        void tileDidNotLoad(int levelNo, WGRemoteTileSource source, MaplyTileID tile);
        void tileDidLoad(int levelNo, WGRemoteTileSource source, MaplyTileID tile);
        void tileDidLoadCached(int levelNo, WGRemoteTileSource source, MaplyTileID tile);
    }

    /**
     * Construct with the info used to fetch tiles.
     */
    public WGRemoteTileSource(MaplyBaseController inControl, RemoteTileInfo inTileInfo, int layerNo)
    {
        NET_TAG = new Object();
        controller = inControl;
        client = inControl.getHttpClient();
        layerNumber = layerNo;

        hasPremultiplyOption = false;
        try
        {
            //Check the field for inPremultiplied
            BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
            Class optionsType = tmpOptions.getClass();
            // getField throws when the field is absent, which the empty catch below turns into
            // hasPremultiplyOption staying false.
            Field inPremultipliedField = optionsType.getField("inPremultiplied");
            if (inPremultipliedField != null)
                hasPremultiplyOption = true;
        }
        catch (Exception e){} //If an exception occurred while trying to get an inPremultiplied field, then the field doesn't exist (and we use our default settings)

        tileInfo = inTileInfo;
    }

    public void startFetchForTile(QuadImageTileLayerInterface layer, final MaplyTileID tileID, final int frame)
    {
        if (debugOutput)
            android.util.Log.d("Weather","Starting fetch for tile " + tileID.level + ": (" + tileID.x + "," + tileID.y + ")");

        // Flips the row between the two tile-numbering schemes before building the URL. For
        // example, at level 3 (8 rows) tileID.y = 2 gives y = 8 - 2 - 1 = 5.
        int y = (1<<tileID.level) - tileID.y - 1;
        int x = tileID.x;

        // Construct the local and remote URLs
        URL url = tileInfo.buildURL(x,y,tileID.level);

        String locFile = null;
        // The cache name is built from the unflipped tileID coordinates, unlike the URL, so cache
        // files are keyed by the layer's own tile numbering.
        if (cacheDir != null)
            locFile = cacheDir.getAbsolutePath() + tileInfo.buildCacheName(tileID.x, tileID.y, tileID.level);

        // Each tile gets its own ConnectionTask, which also serves as the OkHttp callback for that
        // tile's request.
        ConnectionTask task = new ConnectionTask(layer, this, tileID, url, locFile);
        task.fetchTile();
    }
    /**
     * Synchronized on the source; it cancels every in-flight call tagged with NET_TAG and then
     * drops the client reference.
     */
    public void clear(QuadImageTileLayerInterface layer) {
        synchronized (this) {
            if (client != null)
                client.cancel(NET_TAG);
            client = null;
        }
    }

    public int minZoom() { return tileInfo.minZoom; }
    public int maxZoom() { return tileInfo.maxZoom; }
    /**
     * Every tile is accepted regardless of its bounding box, so the layer requests all tiles
     * between minZoom and maxZoom.
     */
    public boolean validTile(MaplyTileID tileID, Mbr mbr)
    {
        return true;
    }
    public int pixelsPerSide()
    {
        return tileInfo.pixelsPerSide;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Holds the state of one tile fetch. The decoded bitmap is kept in bm until reportTile hands
     * it to the layer.
     */
    public class ConnectionTask implements Callback {
        public QuadImageTileLayerInterface layer;

        public String locFile;
        public MaplyTileID tileID;
        public URL url; // Tile to fetch if appropriate (could be local)
        public Bitmap bm = null;
        public WGRemoteTileSource tileSource;

        public Call call;
        public File cacheFile = null;
        public boolean isCanceled = false; // Set once the connection is cancelled; later responses are ignored
        
        public ConnectionTask(QuadImageTileLayerInterface layer, WGRemoteTileSource inTileSource, MaplyTileID tileID, URL url, String locFile) {
            this.tileSource = inTileSource;
            this.layer = layer;
            this.tileID = tileID;
            this.locFile = locFile;
            this.url = url;
        }

        /**
         * Sets the flag before cancelling the call, so a response that still arrives is dropped by
         * onResponse.
         */
        public void cancel()
        {
            isCanceled = true;
            if (call != null) call.cancel();
        }

        /*
         * Loads the tile from the local cache if present, otherwise requests it from the server.
         * The inPremultiplied field of BitmapFactory.Options only exists on API level 19+, so it is
         * only set when the constructor found it through reflection.
         */
        public void fetchTile()
        {
            try {
                if (locFile != null) {
                    // Look for the file locally first
                    cacheFile = new File(locFile);
                    if (cacheFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        //Set the inPremultiplied option to false on supported API versions
                        if (hasPremultiplyOption && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            options.inPremultiplied = false;
                        }

                        FileInputStream inStream = new FileInputStream(cacheFile);
                        try {
                            bm = BitmapFactory.decodeStream(new BufferedInputStream(inStream),null,options);
                        } finally {
                            inStream.close();
                        }

                        if (debugOutput) {
                            if (bm != null)
                                android.util.Log.d("Weather","Read cached file for tile " + tileID.level + ": (" + tileID.x + "," + tileID.y + ") Bitmap = (" + bm.getWidth() + "," + bm.getHeight() + ")");
                            else
                                android.util.Log.d("Weather","Read cached file for tile " + tileID.level + ": (" + tileID.x + "," + tileID.y + ") Bitmap = is null");
                        }
                    }
                }


                // A non-null bm here can only come from the cache read above, so it is reported as
                // cached and no request is made.
                if (bm != null) {
                    // Hand it right back to the layer
                    reportTile(true);
                }
                else {
                    // Ask our delegate about it
                    if (delegate != null && tileID != null) {
                        // The delegate is consulted only for network loads; when it returns false
                        // the method exits without ever reporting this tile to the layer.
                        Boolean canStart = delegate.tileStartLoading(layerNumber, tileID);
                        if (!canStart)
                            return;
                    }

                    // Tagging the request with NET_TAG is what lets clear cancel it later.
                    Request request = tileInfo.buildRequest(url, NET_TAG);
                    call = client.newCall(request);
                    call.enqueue(this);
                }
            } catch (Exception e)
            {
                // Any exception, such as a read error on the cache file, is only logged, and the
                // tile is not reported to the layer.
                if (WGRemoteTileSource.this.debugOutput)
                    android.util.Log.e("Weather","Exception while trying to fetch the tile: " + e.toString());
            }
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // Ignore canceled requests.
            if (null != e) {
                // Cancellation is recognised only by the exception message containing "Canceled";
                // any other failure is reported to the layer as a missing tile.
                final String message = e.getLocalizedMessage();
                if (null != message && message.contains("Canceled"))
                    return;
            }
            // Tell the layer it didn't work
            if (tileID != null) {
                android.util.Log.e("Weather","Failed to fetch remote tile " + tileID.level + ": (" + tileID.x + "," + tileID.y + ")");
                reportTile(false);
            }
        }

        @Override
        public void onResponse(Response response) {
            // Ignore canceled requests.
            if (isCanceled) {
                return;
            }
            try {
                byte[] data = response.body().bytes();

                // Turn the data into an image.  Maybe.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Disabling inScaled keeps the bitmap at the image's own pixel size instead of
                // scaling it for screen density.
                options.inScaled = false;

                //Set the inPremultiplied option to false on supported API versions
                if (hasPremultiplyOption && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    options.inPremultiplied = false;
                }

                bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // If decoding with the custom options fails, it retries with default options
                // before giving up.
                if (bm == null) {
                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bm != null && WGRemoteTileSource.this.debugOutput) {
                        android.util.Log.d("Weather", "Image decode succeeded second time.");
                    }
                }
                // Only bytes that decoded into a bitmap are written to the cache, and only when
                // fetchTile set cacheFile because a cache directory exists.
                if (cacheFile != null && data != null && bm != null) {
                    //The data is a valid file
                    OutputStream stream = new FileOutputStream(cacheFile);
                    try {
                        stream.write(data);
                    } finally {
                        stream.close();
                    }
                }

                if (debugOutput) {
                    if (bm != null)
                        android.util.Log.d("Weather","Fetched remote file for tile " + tileID.level + ": (" + tileID.x + "," + tileID.y + ") Bitmap = (" + bm.getWidth() + "," + bm.getHeight() + ")");
                    else {
                        android.util.Log.d("Weather", "Fetched remote tile " + tileID.level + ": (" + tileID.x + "," + tileID.y + ") but did not decode. length = " + data.length);
                        android.util.Log.e("Weather","Response for failed image decode: " + response.toString());
                    }
                }
            } catch (Exception e) {
                android.util.Log.e("Weather","Failed to fetch remote file for tile " + tileID.level + ": (" + tileID.x + "," + tileID.y + ") because: " + e.toString());
            }
            // Runs after the try as well as after a caught exception. false marks the tile as not
            // cached, and reportTile decides success or failure from whether bm is null.
            reportTile(false);
        }

        /**
         * Queues the result onto the layer's own thread rather than running it on the network
         * callback thread. cached selects between tileDidLoadCached and tileDidLoad, and a null bm
         * leads to tileDidNotLoad.
         */
        public void reportTile(final boolean cached)
        {
            layer.getLayerThread().addTask(new Runnable() {
                public void run() {

                    // Generate the MaplyImageTile
                    if (bm != null) {
                        MaplyImageTile tile = new MaplyImageTile(bm);

                        // Hand it back to the layer
                        if (tileSource.delegate != null && tileID != null) {
                            if (cached)
                                tileSource.delegate.tileDidLoadCached(layerNumber, tileSource, tileID);
                            else
                                tileSource.delegate.tileDidLoad(layerNumber, tileSource, tileID);
                        }

                        // Frame -1 is always passed, whatever frame startFetchForTile received.
                        layer.loadedTile(tileID, -1, tile);
                    }
                    else {
                        // Tell the delegate
                        if (tileSource.delegate != null && tileID != null)
                            tileSource.delegate.tileDidNotLoad(layerNumber,tileSource, tileID);

                        android.util.Log.d("Weather","Failed! to fetch remote file for tile " + tileID.level + ": (" + tileID.x + "," + tileID.y + ")");

                        // Tell the layer we gave up
                        layer.loadedTile(tileID, -1, null);
                    }
                }
            }, true);
        }
    }
}
