/*
 * Loads a File by turning it into a file Uri with Uri.fromFile and passing it, with the same width
 * and height, to the wrapped Uri loader.
 */
package unnamed;

import android.net.Uri;

import java.io.File;

public class FileLoader<T> implements ResourceLoader<File, T> {
    public final ResourceLoader<Uri, T> uriLoader;

    public FileLoader(ResourceLoader<Uri, T> uriFetcher) {
        this.uriLoader = uriFetcher;
    }

    @Override
    public ResourceFetcher<T> getResourceFetcher(File file, int width, int height) {
        return uriLoader.getResourceFetcher(Uri.fromFile(file), width, height);
    }
}
