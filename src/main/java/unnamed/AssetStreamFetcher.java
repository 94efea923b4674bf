/*
 * Opens the asset at the given path with AssetManager.open and closes the stream it produced.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamFetcher extends t0<InputStream> {

    public AssetStreamFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    public void c(InputStream data) throws IOException {
        data.close();
    }

    @Override
    public InputStream d(AssetManager assetManager, String path) throws IOException {
        return assetManager.open(path);
    }
}
