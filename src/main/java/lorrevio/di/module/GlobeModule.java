/*
 * Creates a fresh GlobeFragment.GlobeViewModel on each provideGlobeModel call.
 */
package lorrevio.di.module;

import com.DradeNor.map.features.GlobeFragment;

public class GlobeModule {
    public GlobeFragment.GlobeViewModel provideGlobeModel() {
        return new GlobeFragment.GlobeViewModel();
    }
}
