/*
 * Turns TaskManagerModule.provideTaskManager into a Dagger Factory; get delegates to the static
 * proxy, which calls the module and throws with a fixed message if it returns null.
 */
package lorrevio.di.module;

import lorrevio.tasks.TaskManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TaskManagerModule_ProvideTaskManagerFactory implements Factory<TaskManager> {
  public final TaskManagerModule module;

  public TaskManagerModule_ProvideTaskManagerFactory(TaskManagerModule module) {
    this.module = module;
  }

  @Override
  public TaskManager get() {
    // No instance is kept here, so each get returns a distinct TaskManagerImpl.
    return proxyProvideTaskManager(module);
  }

  public static TaskManagerModule_ProvideTaskManagerFactory create(TaskManagerModule module) {
    return new TaskManagerModule_ProvideTaskManagerFactory(module);
  }

  public static TaskManager proxyProvideTaskManager(TaskManagerModule instance) {
    return Preconditions.checkNotNull(instance.provideTaskManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
