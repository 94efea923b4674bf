/*
 * Chooses a loader for a Uri by its scheme. The file, content and android.resource schemes go to
 * loadFromAssets with the path from k2.b when k2.a accepts the Uri, and to loadFromUri otherwise.
 * http and https go to httpLoader with the Uri wrapped as an n2 string. Any other scheme yields
 * null.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * A class for loading model data from a {@link android.net.Uri}.
 *
 * @param <T> The type of data retrieved from the {@link android.net.Uri}.
 */
public abstract class UriLoader<T> implements v2<Uri, T> {
    public final Context context;
    /**
     * May be null; then http and https Uris also yield null.
     */
    public final v2<n2, T> httpLoader;

    public UriLoader(Context context, v2<n2, T> httpLoader) {
        this.context = context;
        this.httpLoader = httpLoader;
    }

    public abstract v0<T> loadFromUri(Context context, Uri model);

    public abstract v0<T> loadFromAssets(Context context, String model);

    /**
     * width and height reach only httpLoader; neither local loader receives them.
     */
    @Override
    public final v0<T> a(Uri model, int width, int height) {
        v0<T> result = null;

        String scheme = model.getScheme();
        if (isLocalScheme(scheme)) {
            if (k2.a(model)) {
                String path = k2.b(model);
                result = loadFromAssets(context, path);
            } else {
                result = loadFromUri(context, model);
            }
        } else if (httpLoader != null && ("http".equals(scheme) || "https".equals(scheme))) {
            result = httpLoader.a(new n2(model.toString()), width, height);
        }

        return result;
    }

    /**
     * Exact, case-sensitive comparison, so "FILE" or a null scheme returns false.
     */
    public static boolean isLocalScheme(String scheme) {
        return "file".equals(scheme)
                || "content".equals(scheme)
                || "android.resource".equals(scheme);
    }
}
