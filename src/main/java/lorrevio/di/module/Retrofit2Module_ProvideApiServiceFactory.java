/*
 * Adapts Retrofit2Module to Dagger's Factory: get routes through the static proxy, which calls
 * provideApiService and throws if it returns null.
 */
package lorrevio.di.module;

import apinew.rest.service.ApiService2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class Retrofit2Module_ProvideApiServiceFactory implements Factory<ApiService2> {
  public final Retrofit2Module module;

  public Retrofit2Module_ProvideApiServiceFactory(Retrofit2Module module) {
    this.module = module;
  }

  @Override
  public ApiService2 get() {
    // Each get builds a new OkHttpClient and Retrofit, as provideApiService does not cache them.
    return proxyProvideApiService(module);
  }

  public static Retrofit2Module_ProvideApiServiceFactory create(Retrofit2Module module) {
    return new Retrofit2Module_ProvideApiServiceFactory(module);
  }

  public static ApiService2 proxyProvideApiService(Retrofit2Module instance) {
    return Preconditions.checkNotNull(instance.provideApiService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
