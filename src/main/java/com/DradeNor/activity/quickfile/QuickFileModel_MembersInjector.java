/*
 * Dagger members injector for QuickFileModel. A TaskManager is taken from the provider on each
 * injectMembers call and written straight into the model's mTaskManager field, so that field must
 * be accessible from this package.
 */
package com.DradeNor.activity.quickfile;

import lorrevio.tasks.TaskManager;

import javax.inject.Provider;
import dagger.MembersInjector;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class QuickFileModel_MembersInjector implements MembersInjector<QuickFileModel> {

  public final Provider<TaskManager> mTaskManagerProvider;

  public QuickFileModel_MembersInjector(Provider<TaskManager> mTaskManagerProvider) {
    this.mTaskManagerProvider = mTaskManagerProvider;
  }

  public static MembersInjector<QuickFileModel> create(Provider<TaskManager> mTaskManagerProvider) {
    return new QuickFileModel_MembersInjector(mTaskManagerProvider);
  }

  /**
   * @see QuickFileModel#mTaskManager
   */
  public static void injectMTaskManager(QuickFileModel instance, TaskManager mTaskManager) {
    instance.mTaskManager = mTaskManager;
  }

  @Override
  public void injectMembers(QuickFileModel instance) {
    // Whether each call gets a new or a shared TaskManager depends on how the provider is bound.
    injectMTaskManager(instance, mTaskManagerProvider.get());
  }
}
