package com.DradeNor.activity.airport.list.page;

import lorrevio.rx.RxScheduler;
import lorrevio.tasks.TaskManager;

import unnamed.h50;
import unnamed.j10;

/**
 * Fills the two injected, non-final fields of the presenter.
 */
public final class AirportsPagePresenterImpl_MembersInjector implements j10<AirportsPagePresenterImpl> {
  public final h50<RxScheduler> mRxSchedulerProvider;

  public final h50<TaskManager> mTaskManagerProvider;

  public AirportsPagePresenterImpl_MembersInjector(h50<RxScheduler> mRxSchedulerProvider, h50<TaskManager> mTaskManagerProvider) {  
    this.mRxSchedulerProvider = mRxSchedulerProvider;
    this.mTaskManagerProvider = mTaskManagerProvider;
  }

  public static j10<AirportsPagePresenterImpl> create(h50<RxScheduler> mRxSchedulerProvider, h50<TaskManager> mTaskManagerProvider) {  
      return new AirportsPagePresenterImpl_MembersInjector(mRxSchedulerProvider, mTaskManagerProvider);
  }

  @Override
  public void injectMembers(AirportsPagePresenterImpl instance) {  
    // Takes a value from each provider on every injection. It must run before the presenter uses
    // its scheduler or task manager.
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
