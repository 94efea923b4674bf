/*
 * Supplies a GlobeViewModel from GlobeModule to GlobeFragment through GlobeComponent. The Builder
 * fills in a default GlobeModule when none is set, and initialize wraps the module's factory in
 * DoubleCheck. Each poke on a GlobeFragment then sets its view model from that provider, so every
 * fragment injected through one component instance receives the same view model.
 */
package lorrevio.di.component;

import lorrevio.di.module.GlobeModule;
import lorrevio.di.module.GlobeModule_ProvideGlobeModelFactory;
import lorrevio.di.module.RxModule;
import lorrevio.di.module.TaskManagerModule;

import com.DradeNor.map.features.GlobeFragment;
import com.DradeNor.map.features.GlobeFragment_MembersInjector;

import screens.charts.MapsFragment;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DaggerGlobeComponent implements GlobeComponent {
  /**
   * Memoized by DoubleCheck, so repeated get() calls return a single view model per component
   * instance.
   */
  public Provider<GlobeFragment.GlobeViewModel> provideGlobeModelProvider;

  private DaggerGlobeComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static GlobeComponent create() {
    return new Builder().build();
  }

  private void initialize(final Builder builder) {
    this.provideGlobeModelProvider =
        DoubleCheck.provider(GlobeModule_ProvideGlobeModelFactory.create(builder.globeModule));
  }

  @Override
  public void poke(GlobeFragment globeFragment) {
    injectGlobeFragment(globeFragment);
  }

  @Override
  public void poke(MapsFragment mapFragment) {}

  private GlobeFragment injectGlobeFragment(GlobeFragment instance) {
    GlobeFragment_MembersInjector.injectGlobeViewModel(instance, provideGlobeModelProvider.get());
    return instance;
  }

  public static final class Builder {
    public GlobeModule globeModule;

    private Builder() {}

    /**
     * A missing GlobeModule is replaced by a fresh default, which is why create() can build
     * without any setup.
     */
    public GlobeComponent build() {
      if (globeModule == null) {
        this.globeModule = new GlobeModule();
      }
      return new DaggerGlobeComponent(this);
    }

    /**
     * Rejects null before storing, so build() never sees a null module passed through this setter.
     */
    public Builder globeModule(GlobeModule globeModule) {
      Preconditions.checkNotNull(globeModule);
      this.globeModule = globeModule;
      return this;
    }

    @Deprecated
    public Builder rxModule(RxModule rxModule) {
      Preconditions.checkNotNull(rxModule);
      return this;
    }

    @Deprecated
    public Builder taskManagerModule(TaskManagerModule taskManagerModule) {
      Preconditions.checkNotNull(taskManagerModule);
      return this;
    }
  }
}
