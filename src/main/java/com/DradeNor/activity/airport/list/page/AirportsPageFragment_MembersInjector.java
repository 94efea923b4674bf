/*
 * Sets the fragment's mRxScheduler field from a Provider. create wraps the provider, and
 * injectMembers calls get() once per injection and passes the result to injectMRxScheduler, which
 * assigns the public field directly. No other field of the fragment is set.
 */
package com.DradeNor.activity.airport.list.page;

import lorrevio.rx.AppRxScheduler;

import javax.inject.Provider;
import dagger.MembersInjector;

/**
 * A class responsible to perform a DI injection.
 */
public final class AirportsPageFragment_MembersInjector implements MembersInjector<AirportsPageFragment> {
    public final Provider<AppRxScheduler> mRxSchedulerProvider;

    public AirportsPageFragment_MembersInjector(Provider<AppRxScheduler> mRxSchedulerProvider) {
        this.mRxSchedulerProvider = mRxSchedulerProvider;
    }

    @Override
    public void injectMembers(AirportsPageFragment instance) {
        injectMRxScheduler(instance, mRxSchedulerProvider.get());
    }

    public static MembersInjector<AirportsPageFragment> create(
            Provider<AppRxScheduler> mRxSchedulerProvider) {
        return new AirportsPageFragment_MembersInjector(mRxSchedulerProvider);
    }

    public static void injectMRxScheduler(
            AirportsPageFragment instance, AppRxScheduler mRxScheduler) {
        instance.mRxScheduler = mRxScheduler;
    }
}
