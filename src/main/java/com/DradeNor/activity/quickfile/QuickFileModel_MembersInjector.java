package com.DradeNor.activity.quickfile;

import lorrevio.tasks.TaskManager;

import unnamed.h50;
import unnamed.j10;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class QuickFileModel_MembersInjector implements j10<QuickFileModel> {

  // The provider is queried on every injectMembers call, not once at construction.
  public final h50<TaskManager> mTaskManagerProvider;

  public QuickFileModel_MembersInjector(h50<TaskManager> mTaskManagerProvider) {
    this.mTaskManagerProvider = mTaskManagerProvider;
  }

  public static j10<QuickFileModel> create(h50<TaskManager> mTaskManagerProvider) {
    return new QuickFileModel_MembersInjector(mTaskManagerProvider);
  }

  /**
   * @see QuickFileModel#mTaskManager
   */
  public static void injectMTaskManager(QuickFileModel instance, TaskManager mTaskManager) {
    // The field is written directly, so it must be visible outside QuickFileModel.
    instance.mTaskManager = mTaskManager;
  }

  @Override
  public void injectMembers(QuickFileModel instance) {
    injectMTaskManager(instance, mTaskManagerProvider.get());
  }
}
