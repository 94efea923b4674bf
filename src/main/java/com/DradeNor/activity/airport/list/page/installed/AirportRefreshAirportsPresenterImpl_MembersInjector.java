/*
 * Sets the RxScheduler and TaskManager fields of AirportRefreshAirportsPresenterImpl from two
 * Providers. injectMembers calls get() on both providers each time it runs and passes the results
 * to the static injectMRxScheduler and injectMTaskManager, which write the fields directly. create
 * only wraps the two providers in a new injector.
 */
package com.DradeNor.activity.airport.list.page.installed;

import lorrevio.rx.RxScheduler;
import lorrevio.tasks.TaskManager;

import dagger.MembersInjector;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AirportRefreshAirportsPresenterImpl_MembersInjector implements MembersInjector<AirportRefreshAirportsPresenterImpl> {
  public final Provider<RxScheduler> mRxSchedulerProvider;

  public final Provider<TaskManager> mTaskManagerProvider;

  public AirportRefreshAirportsPresenterImpl_MembersInjector(Provider<RxScheduler> mRxSchedulerProvider,
      Provider<TaskManager> mTaskManagerProvider) {
    this.mRxSchedulerProvider = mRxSchedulerProvider;
    this.mTaskManagerProvider = mTaskManagerProvider;
  }

  @Override
  public void injectMembers(AirportRefreshAirportsPresenterImpl instance) {
    injectMRxScheduler(instance, mRxSchedulerProvider.get());
    injectMTaskManager(instance, mTaskManagerProvider.get());
  }

  public static MembersInjector<AirportRefreshAirportsPresenterImpl> create(Provider<RxScheduler> mRxSchedulerProvider,
      Provider<TaskManager> mTaskManagerProvider) {
    return new AirportRefreshAirportsPresenterImpl_MembersInjector(mRxSchedulerProvider, mTaskManagerProvider);
  }

  public static void injectMRxScheduler(AirportRefreshAirportsPresenterImpl instance,
      RxScheduler mRxScheduler) {
    instance.mRxScheduler = mRxScheduler;
  }

  public static void injectMTaskManager(AirportRefreshAirportsPresenterImpl instance,
      TaskManager mTaskManager) {
    instance.mTaskManager = mTaskManager;
  }
}
