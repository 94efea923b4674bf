/*
 * Works out where map tile files live and opens them. Base maps come from the app's private data
 * directory, while airways and other named MBTiles come from Utils.getStorage() plus the maps
 * path. The base-map paths and PATH_TO_MBTILES_AIRWAY are fixed once, in the static block, when
 * the class loads. loadAiwaysMBTiles and getMBTile rebuild their path on each call. The loaders
 * return null instead of a File when the file does not exist.
 */
package com.DradeNor.globe.wg;

import lorrevio.App;

import android.os.Build;

import androidx.annotation.Nullable;

import com.DradeNor.globe.rr.IPathProvider;
import com.mousebird.maply.MBTiles;
import com.mousebird.maply.MBTilesImageSource;

import java.io.File;

import utils.CommonUrls;
import utils.Utils;

public class WGPathProvider implements IPathProvider {
    public final static String TAG = "WGPathProvider";
    /**
     * BaseFolder for Local MBTIles storage
     */
    public static final String PATH_TO_MBTILES_BASE_FOLDER = Utils.getStorage() + CommonUrls.localPathMaps;
    public static String PATH_TO_BASEMAP_FOLDER;
    public static String FILE_NAME_MBTILES_OSMBASEMAP = "osmbasemap";
    public static String FILE_NAME_MBTILES_GREY_BASEMAP = "grey_globe";
    public static String FILE_NAME_MBTILES_AIRWAYS = "airways";
    public static String MBTILES_EXTENTION = ".mbtiles";
    public static final String PATH_TO_WHITE_BASEMAP;
    public static final String PATH_TO_GREY_BASEMAP;
    public static final String PATH_TO_MBTILES_AIRWAY;

    static {
        // From API 17 the data directory comes from the application info; older versions build the
        // /data/data/<package> path by hand.
        if (Build.VERSION.SDK_INT >= 17) {
            PATH_TO_BASEMAP_FOLDER = App.getAppContext().getApplicationInfo().dataDir + "/basemap/";
        } else {
            PATH_TO_BASEMAP_FOLDER = "/data/data/" + App.getAppContext().getPackageName() + "/basemap/";
        }
        // Example: the basemap folder plus "osmbasemap" plus ".mbtiles" gives
        // ".../basemap/osmbasemap.mbtiles".
        PATH_TO_WHITE_BASEMAP = PATH_TO_BASEMAP_FOLDER + FILE_NAME_MBTILES_OSMBASEMAP + MBTILES_EXTENTION;
        PATH_TO_GREY_BASEMAP = PATH_TO_BASEMAP_FOLDER + FILE_NAME_MBTILES_GREY_BASEMAP + MBTILES_EXTENTION;
        // Uses the storage chosen at class load; loadAiwaysMBTiles builds the same path again from
        // current storage.
        PATH_TO_MBTILES_AIRWAY = PATH_TO_MBTILES_BASE_FOLDER + FILE_NAME_MBTILES_AIRWAYS + MBTILES_EXTENTION;
    }

    @Nullable
    public static File loadWhiteBaseMapFile() {
        return loadFile(PATH_TO_WHITE_BASEMAP);
    }

    public static File loadGreyBaseMapFile() {
        return loadFile(PATH_TO_GREY_BASEMAP);
    }

    /**
     * The name passes through constructPathForMBtile, which adds no extension; getMBTile("x")
     * opens ".../x.mbtiles", while checkMBTile("x") tests ".../x".
     */
    public static boolean checkMBTile(String mbtileName) {
        return loadMBtileFileFromSDCard(mbtileName) != null;
    }

    @Nullable
    @Override
    public MBTilesImageSource getMBTile(String mbtileName) {
        // Rebuilds the folder from Utils.getStorage() instead of using
        // PATH_TO_MBTILES_BASE_FOLDER, and appends ".mbtiles" to the name.
        return loadMBTileFromSDCard(Utils.getStorage() + CommonUrls.localPathMaps + mbtileName + MBTILES_EXTENTION);
    }

    public static File loadAiwaysMBTiles() {
        // Where the data update (DataTask) unzips it: the storage chosen now, which can move after start.
        return loadFile(Utils.getStorage() + CommonUrls.localPathMaps + FILE_NAME_MBTILES_AIRWAYS + MBTILES_EXTENTION);
    }

    public static boolean checkAiwaysMBTiles() {
        final File file = loadAiwaysMBTiles();
        // loadFile already returns null for a missing file; the exists call tests the disk once
        // more.
        return file != null && file.exists();
    }

    @Nullable
    public static File loadFile(String filePath) {
        File loadFile = null;
        // new File only builds a path; exists does the disk check. If an exception is printed,
        // loadFile keeps whatever value it held.
        try {
            loadFile = new File(filePath);
            if (!loadFile.exists()) {
                loadFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (loadFile);
    }

    private MBTilesImageSource loadMBTileFromSDCard(String mFilePath) {
        File loadFile = loadFile(mFilePath);
        if (loadFile == null) {
            return null;
        }
        MBTilesImageSource imageLoader;
        // Wraps the file as an MBTiles database, then builds an image source over it for the
        // caller.
        MBTiles mapDB = new MBTiles(loadFile);
        imageLoader = new MBTilesImageSource(mapDB);
        return imageLoader;
    }

    public static String constructPathForMBtile(String nameOfMBTile) {
        // Plain concatenation: "airways.mbtiles" gives the base folder plus "airways.mbtiles",
        // with no separator or extension added.
        return PATH_TO_MBTILES_BASE_FOLDER + nameOfMBTile;
    }

    public static File loadMBtileFileFromSDCard(String fileNameMBtiles) {
        // Returns null when no file exists at that path.
        return loadFile(constructPathForMBtile(fileNameMBtiles));
    }
}
