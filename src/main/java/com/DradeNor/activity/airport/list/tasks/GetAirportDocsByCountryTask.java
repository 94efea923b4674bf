/*
 * Runs GetAirportsDocsToUpdateByCountryJob for one country, page and downloading option inside an
 * RxJava observable that BaseTask subscribes on the given schedulers. The job runs synchronously
 * inside subscribe. Success is signalled by emitting a new, empty ApiResponseAirportDocs rather
 * than anything the job produced. Cancelling the task forwards to the job if it has been created.
 * The remaining lifecycle callbacks only log.
 */
package com.DradeNor.activity.airport.list.tasks;

import lorrevio.tasks.BaseTask;

import androidx.annotation.NonNull;

import apinew.rest.model.ApiResponseAirportDocs;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.jobs.GetAirportsDocsToUpdateByCountryJob;
import com.DradeNor.database.model.airports.Country;
import com.birbit.android.jobqueue.CancelReason;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

import utils.LogUtils;
import utils.UserInfo;

public class GetAirportDocsByCountryTask extends BaseTask<ApiResponseAirportDocs> {

    public static final String TAG = GetAirportDocsByCountryTask.class.getSimpleName();

    public final Country mCountry;
    public final AirportsPage mPage;
    public final int mDownloadingOptionId;

    /**
     * Null until the observable is subscribed; onCanceled reads it, possibly from another thread,
     * to reach the running job.
     */
    public GetAirportsDocsToUpdateByCountryJob job;


    public GetAirportDocsByCountryTask(@NonNull String id, @NonNull Scheduler subscribeScheduler,
                                       @NonNull Scheduler observeScheduler, Country country,
                                       AirportsPage page, int downloadingOptionId) {
        super(id, subscribeScheduler, observeScheduler);

        this.mCountry = country;
        this.mPage = page;
        this.mDownloadingOptionId = downloadingOptionId;
    }

    @Override
    public Observable<ApiResponseAirportDocs> createObservableRequest() {
        return Observable.create(new ObservableOnSubscribe<ApiResponseAirportDocs>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponseAirportDocs> emitter) throws Exception {
                try {
                    // The job is built at subscription time with the email held by UserInfo at
                    // that moment.
                    job = new GetAirportsDocsToUpdateByCountryJob(UserInfo.getInstance().getEmail(),
                            mCountry, mPage, mDownloadingOptionId);


                    // Blocks the subscribing thread until the job has finished its work.
                    job.onRun();

                    // If the subscriber disposed while the job ran, no item is emitted and the
                    // method returns early.
                    if (emitter == null || emitter.isDisposed())
                        return;

                    // The emitted value is a newly constructed response, only marking that the job
                    // ran without throwing.
                    ApiResponseAirportDocs response = new ApiResponseAirportDocs();

                    emitter.onNext(response);
                } catch (Throwable t) {
                    // Any Throwable from building or running the job is routed to the subscriber
                    // as an error.
                    emitter.onError(t);
                }
                emitter.onComplete();
            }


        });
    }

    @Override
    public void onCanceled() {
        LogUtils.LOGE(TAG, "onCanceled");

        // Cancelling before subscription does nothing; otherwise the job is told it was cancelled
        // while running.
        if (job != null)
            job.onCancel(CancelReason.CANCELLED_WHILE_RUNNING, null);
    }

    @Override
    public void onExecutionError(Throwable t) {
        // Errors are only logged; nothing is retried or reported to the page.
        LogUtils.LOGE(TAG, "onExecutionError: " + t.getMessage());

    }

    @Override
    public void onInitializationError(Exception e) {
        LogUtils.LOGE(TAG, "onInitializationError: " + e.getMessage());

    }


    @Override
    public void onStart() {
        LogUtils.LOGE(TAG, "onStart");
    }

    @Override
    public void onComplete(ApiResponseAirportDocs result) {
        LogUtils.LOGE(TAG, "onComplete: " + result);

    }


}
