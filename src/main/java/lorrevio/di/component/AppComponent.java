package lorrevio.di.component;

import lorrevio.App;

import android.app.Application;

import unnamed.TypedInjector;

public interface AppComponent extends TypedInjector<App> {

  @Override
  void inject(App app);

  /**
   * DaggerAppComponent's builder throws on build unless application was set first.
   */
  interface Builder {

    Builder application(Application application);
    AppComponent build();
  }
}
