/*
 * Supplies a new AppRxScheduler as the RxScheduler on each call.
 */
package lorrevio.di.module;

import lorrevio.rx.AppRxScheduler;
import lorrevio.rx.RxScheduler;

public class RxModule {

    public RxScheduler rxScheduler() {
        return new AppRxScheduler();
    }

}
