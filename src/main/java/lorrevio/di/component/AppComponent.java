/*
 * Injection contract for the App class, built from an Application through its nested Builder.
 */
package lorrevio.di.component;

import lorrevio.App;

import android.app.Application;

public interface AppComponent {

  void inject(App app);

  interface Builder {

    Builder application(Application application);
    AppComponent build();
  }
}
