// Stand-in for the WhirlyGlobe-Maply renderer (not served): where remote image tiles live and how their URLs, cache names and requests are built.
package com.mousebird.maply;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RemoteTileInfo {
    public List<String> baseURLs = new ArrayList<>();
    public String ext;
    public int minZoom, maxZoom, pixelsPerSide = 256;
    public boolean replaceURL;

    public RemoteTileInfo(String base, String ext, int minZoom, int maxZoom) {
        baseURLs.add(base);
        this.ext = ext;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    /**
     * This stub ignores the JSON and leaves baseURLs empty, so buildURL returns null, whereas
     * WhirlyGlobe-Maply reads tile URLs and zoom levels from it.
     */
    public RemoteTileInfo(JSONObject json) {}

    public URL buildURL(int x, int y, int level) {
        if (baseURLs.isEmpty()) return null;
        String base = baseURLs.get(0), url = replaceURL
                ? base.replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y)).replace("{z}", String.valueOf(level))
                : base + "/" + level + "/" + x + "/" + y + (ext != null ? "." + ext : "");
        try { return new URL(url); } catch (MalformedURLException e) { return null; }
    }

    public String buildCacheName(int x, int y, int level) { return "/" + level + "_" + x + "_" + y + (ext != null ? "." + ext : ""); }

    public String buildCacheName(int x, int y, int level, int frame) {
        return frame == -1 ? buildCacheName(x, y, level) : "/" + level + "_" + x + "_" + y + "_" + frame + (ext != null ? "." + ext : "");
    }

    public Request buildRequest(URL url, Object tag) { return new Request.Builder().url(url).tag(tag).build(); }

    public void setTimeKey(String timeKey) {}
}
