/*
 * Implements AppComponent with a Builder that requires an Application. The component keeps nothing
 * from the builder and inject leaves App untouched, so the Application is only checked for
 * presence.
 */
package lorrevio.di.component;

import lorrevio.App;

import android.app.Application;

import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
  private DaggerAppComponent(Builder builder) {
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Returns without setting anything on the given App.
   */
  @Override
  public void inject(App app) {}

  public static final class Builder implements AppComponent.Builder {
    public Application application;

    private Builder() {}

    @Override
    public AppComponent build() {
      // Unlike the other builders, there is no default here, so calling build() before
      // application() throws IllegalStateException.
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public Builder application(Application application) {
      Preconditions.checkNotNull(application);
      this.application = application;
      return this;
    }
  }
}
