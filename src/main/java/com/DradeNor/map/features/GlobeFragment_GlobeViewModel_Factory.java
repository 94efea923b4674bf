/*
 * Singleton Provider whose get builds a new GlobeFragment.GlobeViewModel on every call; create
 * hands back the shared INSTANCE rather than a new factory.
 */
package com.DradeNor.map.features;

import javax.inject.Provider;

// Factory that provides GlobeViewModel instances
public final class GlobeFragment_GlobeViewModel_Factory implements Provider<GlobeFragment.GlobeViewModel> {
  public static final GlobeFragment_GlobeViewModel_Factory INSTANCE = new GlobeFragment_GlobeViewModel_Factory();

  public static GlobeFragment_GlobeViewModel_Factory create() {
    return INSTANCE;
  }

  @Override
  public GlobeFragment.GlobeViewModel get() {
    return new GlobeFragment.GlobeViewModel();
  }
}
