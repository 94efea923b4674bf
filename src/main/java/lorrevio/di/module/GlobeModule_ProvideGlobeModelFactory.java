/*
 * Wraps a GlobeModule as a Dagger Factory: get delegates to the static proxy, which calls
 * provideGlobeModel and throws a null-check error if it returns null.
 */
package lorrevio.di.module;

import com.DradeNor.map.features.GlobeFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GlobeModule_ProvideGlobeModelFactory implements Factory<GlobeFragment.GlobeViewModel> {
  public final GlobeModule module;

  public GlobeModule_ProvideGlobeModelFactory(GlobeModule module) {
    this.module = module;
  }

  @Override
  public GlobeFragment.GlobeViewModel get() {
    // Nothing is cached here, so each get yields a new view model because provideGlobeModel builds
    // one per call.
    return proxyProvideGlobeModel(module);
  }

  public static GlobeModule_ProvideGlobeModelFactory create(GlobeModule module) {
    return new GlobeModule_ProvideGlobeModelFactory(module);
  }

  public static GlobeFragment.GlobeViewModel proxyProvideGlobeModel(GlobeModule instance) {
    return Preconditions.checkNotNull(instance.provideGlobeModel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
