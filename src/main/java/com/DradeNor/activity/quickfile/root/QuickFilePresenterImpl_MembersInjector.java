/*
 * Dagger members injector for QuickFilePresenterImpl: it keeps one provider each for RxScheduler
 * and TaskManager, and injectMembers takes a value from each and writes it into the instance's
 * fields. The static inject methods each write a single field and can be called on their own.
 */
package com.DradeNor.activity.quickfile.root;

import lorrevio.rx.RxScheduler;
import lorrevio.tasks.TaskManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class QuickFilePresenterImpl_MembersInjector implements MembersInjector<QuickFilePresenterImpl> {
  public final Provider<RxScheduler> mRxSchedulerProvider;

  public final Provider<TaskManager> mTaskManagerProvider;

  public QuickFilePresenterImpl_MembersInjector(Provider<RxScheduler> mRxSchedulerProvider,
      Provider<TaskManager> mTaskManagerProvider) {
    this.mRxSchedulerProvider = mRxSchedulerProvider;
    this.mTaskManagerProvider = mTaskManagerProvider;
  }

  public static MembersInjector<QuickFilePresenterImpl> create(
      Provider<RxScheduler> mRxSchedulerProvider, Provider<TaskManager> mTaskManagerProvider) {
    return new QuickFilePresenterImpl_MembersInjector(mRxSchedulerProvider, mTaskManagerProvider);
  }

  @Override
  public void injectMembers(QuickFilePresenterImpl instance) {
    // Each call asks the providers again, so the lifetime of the injected values follows the
    // providers' scoping.
    injectMRxScheduler(instance, mRxSchedulerProvider.get());
    injectMTaskManager(instance, mTaskManagerProvider.get());
  }

  public static void injectMRxScheduler(QuickFilePresenterImpl instance, RxScheduler mRxScheduler) {
    instance.mRxScheduler = mRxScheduler;
  }

  public static void injectMTaskManager(QuickFilePresenterImpl instance, TaskManager mTaskManager) {
    instance.mTaskManager = mTaskManager;
  }
}
