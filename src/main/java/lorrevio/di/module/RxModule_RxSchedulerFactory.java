/*
 * Exposes RxModule.rxScheduler as a Dagger Factory; get and the static proxy both call it and
 * throw on a null result, and each get yields a new AppRxScheduler that shares the class's static
 * network scheduler.
 */
package lorrevio.di.module;

import lorrevio.rx.RxScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxModule_RxSchedulerFactory implements Factory<RxScheduler> {
  public final RxModule module;

  public RxModule_RxSchedulerFactory(RxModule module) {
    this.module = module;
  }

  @Override
  public RxScheduler get() {
    return proxyRxScheduler(module);
  }

  public static RxModule_RxSchedulerFactory create(RxModule module) {
    return new RxModule_RxSchedulerFactory(module);
  }

  public static RxScheduler proxyRxScheduler(RxModule instance) {
    return Preconditions.checkNotNull(instance.rxScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
