/*
 * Exposes ObservableManagerModule.provideObservableManager as a Dagger Factory; get and the static
 * proxy share one path that null-checks the result.
 */
package lorrevio.di.module;

import lorrevio.rx.observable.ObservableManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ObservableManagerModule_ProvideObservableManagerFactory implements Factory<ObservableManager> {
  public final ObservableManagerModule module;

  public ObservableManagerModule_ProvideObservableManagerFactory(ObservableManagerModule module) {
    this.module = module;
  }

  @Override
  public ObservableManager get() {
    // Each get builds a new EventBusObservableManager with its own empty cache of up to 50
    // entries, so callers needing one shared cache must keep a single instance.
    return proxyProvideObservableManager(module);
  }

  public static ObservableManagerModule_ProvideObservableManagerFactory create(
      ObservableManagerModule module) {
    return new ObservableManagerModule_ProvideObservableManagerFactory(module);
  }

  public static ObservableManager proxyProvideObservableManager(ObservableManagerModule instance) {
    return Preconditions.checkNotNull(instance.provideObservableManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
