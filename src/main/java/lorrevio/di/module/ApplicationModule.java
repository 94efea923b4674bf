/*
 * Declares an abstract binding that exposes a given Application as a Context.
 */
package lorrevio.di.module;

import android.app.Application;
import android.content.Context;

public abstract class ApplicationModule {
    public abstract Context bindContext(Application application);
}
