/*
 * Creates a new TaskManagerImpl as the TaskManager on every call.
 */
package lorrevio.di.module;

import lorrevio.tasks.TaskManager;
import lorrevio.tasks.TaskManagerImpl;

public class TaskManagerModule {

    public TaskManager provideTaskManager() {
        return new TaskManagerImpl();
    }

}
