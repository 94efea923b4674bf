/*
 * Sets the presenter's mRxScheduler and mTaskManager from two providers. injectMembers takes one
 * value from each provider per call and assigns it through the static helpers, which can also be
 * called alone to set a single field.
 */
package com.DradeNor.activity.airport.list.page;

import lorrevio.rx.RxScheduler;
import lorrevio.tasks.TaskManager;

import javax.inject.Provider;
import dagger.MembersInjector;

public final class AirportsPagePresenterImpl_MembersInjector implements MembersInjector<AirportsPagePresenterImpl> {
  public final Provider<RxScheduler> mRxSchedulerProvider;

  public final Provider<TaskManager> mTaskManagerProvider;

  public AirportsPagePresenterImpl_MembersInjector(Provider<RxScheduler> mRxSchedulerProvider, Provider<TaskManager> mTaskManagerProvider) {  
    this.mRxSchedulerProvider = mRxSchedulerProvider;
    this.mTaskManagerProvider = mTaskManagerProvider;
  }

  public static MembersInjector<AirportsPagePresenterImpl> create(Provider<RxScheduler> mRxSchedulerProvider, Provider<TaskManager> mTaskManagerProvider) {  
      return new AirportsPagePresenterImpl_MembersInjector(mRxSchedulerProvider, mTaskManagerProvider);
  }

  @Override
  public void injectMembers(AirportsPagePresenterImpl instance) {  
    // The RxScheduler is assigned before the TaskManager, and neither assignment checks for null.
    injectMRxScheduler(instance, mRxSchedulerProvider.get());
    injectMTaskManager(instance, mTaskManagerProvider.get());
  }

  public static void injectMRxScheduler(AirportsPagePresenterImpl instance, RxScheduler mRxScheduler) {
    instance.mRxScheduler = mRxScheduler;
  }

  public static void injectMTaskManager(AirportsPagePresenterImpl instance, TaskManager mTaskManager) {
    instance.mTaskManager = mTaskManager;
  }
}
