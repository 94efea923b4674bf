/*
 * Builds an ObservableManager backed by EventBus.getDefault(), so every instance it returns shares
 * the process-wide default bus.
 */
package lorrevio.di.module;

import lorrevio.rx.observable.EventBusObservableManager;
import lorrevio.rx.observable.ObservableManager;

import org.greenrobot.eventbus.EventBus;

public class ObservableManagerModule {
    public ObservableManager provideObservableManager() {
        return new EventBusObservableManager(EventBus.getDefault());
    }

}
