package lorrevio.di.module;

import android.app.Application;

/**
 * This is a Dagger module. We use this to bind our Application class
 * as a {@link Application}
 *
 */
public class AppModule {
    /**
     * Set once and never null-checked here; a null Application only fails later in the factory's
     * checkNotNull.
     */
    public final Application mApplication;

    /**
     * Application context
     */
    public AppModule(Application application) {
        mApplication = application;
    }

    public Application providesApplication() {
        return mApplication;
    }
}
