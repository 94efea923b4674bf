/*
 * Wires an RxScheduler and a TaskManager into the two airport presenters declared by
 * AirportsComponent. The Builder supplies default modules for any left unset, the constructor runs
 * initialize to wrap each module factory in DoubleCheck, and each inject call then reads from
 * those providers. As a result, every presenter injected through one component instance shares the
 * same scheduler and task manager, while separate component instances hold separate ones.
 */
package lorrevio.di.component;

import lorrevio.di.module.RxModule;
import lorrevio.di.module.RxModule_RxSchedulerFactory;
import lorrevio.di.module.TaskManagerModule;
import lorrevio.di.module.TaskManagerModule_ProvideTaskManagerFactory;
import lorrevio.rx.RxScheduler;
import lorrevio.tasks.TaskManager;

import com.DradeNor.activity.airport.list.page.AirportsPagePresenterImpl;
import com.DradeNor.activity.airport.list.page.AirportsPagePresenterImpl_MembersInjector;
import com.DradeNor.activity.airport.list.page.installed.AirportRefreshAirportsPresenterImpl;
import com.DradeNor.activity.airport.list.page.installed.AirportRefreshAirportsPresenterImpl_MembersInjector;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DaggerAirportsComponent implements AirportsComponent {
  /**
   * DoubleCheck memoizes this provider, so the first get() builds the scheduler and later calls
   * return that same instance for this component.
   */
  public Provider<RxScheduler> rxSchedulerProvider;

  public Provider<TaskManager> provideTaskManagerProvider;

  private DaggerAirportsComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Equivalent to builder().build(), giving a component that uses a default RxModule and a default
   * TaskManagerModule.
   */
  public static AirportsComponent create() {
    return new Builder().build();
  }

  /**
   * Runs once from the constructor; build() has already replaced any null module, so both
   * factories receive non-null modules.
   */
  private void initialize(final Builder builder) {
    this.rxSchedulerProvider = DoubleCheck.provider(RxModule_RxSchedulerFactory.create(builder.rxModule));
    this.provideTaskManagerProvider =
        DoubleCheck.provider(TaskManagerModule_ProvideTaskManagerFactory.create(builder.taskManagerModule));
  }

  @Override
  public void inject(AirportsPagePresenterImpl target) {
    injectAirportsPagePresenterImpl(target);
  }

  @Override
  public void inject(AirportRefreshAirportsPresenterImpl target) {
    injectAirportRefreshAirportsPresenterImpl(target);
  }

  /**
   * Both presenter injectors follow the same order, scheduler first and then task manager, with
   * each value taken from the shared memoized providers.
   */
  private AirportsPagePresenterImpl injectAirportsPagePresenterImpl(
      AirportsPagePresenterImpl instance) {
    AirportsPagePresenterImpl_MembersInjector.injectMRxScheduler(
        instance, rxSchedulerProvider.get());
    AirportsPagePresenterImpl_MembersInjector.injectMTaskManager(
        instance, provideTaskManagerProvider.get());
    return instance;
  }

  private AirportRefreshAirportsPresenterImpl injectAirportRefreshAirportsPresenterImpl(
      AirportRefreshAirportsPresenterImpl instance) {
    AirportRefreshAirportsPresenterImpl_MembersInjector.injectMRxScheduler(
        instance, rxSchedulerProvider.get());
    AirportRefreshAirportsPresenterImpl_MembersInjector.injectMTaskManager(
        instance, provideTaskManagerProvider.get());
    return instance;
  }

  public static final class Builder {
    public RxModule rxModule;

    public TaskManagerModule taskManagerModule;

    private Builder() {}

    /**
     * Any module still null gets a fresh default instance here, so modules only need to be set
     * when a non-default one is wanted.
     */
    public AirportsComponent build() {
      if (rxModule == null) {
        this.rxModule = new RxModule();
      }
      if (taskManagerModule == null) {
        this.taskManagerModule = new TaskManagerModule();
      }
      return new DaggerAirportsComponent(this);
    }

    /**
     * Rejects null at once rather than at build time; the given module replaces the default that
     * build() would otherwise create.
     */
    public Builder rxModule(RxModule rxModule) {
      Preconditions.checkNotNull(rxModule);
      this.rxModule = rxModule;
      return this;
    }

    public Builder taskManagerModule(TaskManagerModule taskManagerModule) {
      Preconditions.checkNotNull(taskManagerModule);
      this.taskManagerModule = taskManagerModule;
      return this;
    }
  }
}
