/*
 * Dagger MembersInjector that fills the globeViewModel field of a GlobeFragment. injectMembers
 * takes one view model from the provider given to create or the constructor and passes it to the
 * static injectGlobeViewModel, which can also be called directly.
 */
package com.DradeNor.map.features;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class GlobeFragment_MembersInjector implements MembersInjector<GlobeFragment> {
  public final Provider<GlobeFragment.GlobeViewModel> globeViewModelProvider;

  public GlobeFragment_MembersInjector(
      Provider<GlobeFragment.GlobeViewModel> globeViewModelProvider) {
    this.globeViewModelProvider = globeViewModelProvider;
  }

  public static MembersInjector<GlobeFragment> create(
      Provider<GlobeFragment.GlobeViewModel> globeViewModelProvider) {
    return new GlobeFragment_MembersInjector(globeViewModelProvider);
  }

  @Override
  public void injectMembers(GlobeFragment instance) {
    // The provider is asked again on every injection, so with a provider that builds a new object
    // on each get, such as GlobeFragment_GlobeViewModel_Factory, each fragment gets its own view
    // model.
    injectGlobeViewModel(instance, globeViewModelProvider.get());
  }

  public static void injectGlobeViewModel(GlobeFragment instance,
      GlobeFragment.GlobeViewModel globeViewModel) {
    instance.globeViewModel = globeViewModel;
  }
}
