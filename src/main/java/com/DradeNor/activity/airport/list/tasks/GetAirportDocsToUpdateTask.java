/*
 * Runs GetAirportsDocsToUpdateByPageJob for one airports page inside an RxJava observable that
 * BaseTask subscribes on the given schedulers. The job executes synchronously in subscribe. On
 * success an empty ApiResponseAirportDocs is emitted as a completion marker. Cancelling reaches
 * the job only after it has been created, and the other callbacks just log.
 */
package com.DradeNor.activity.airport.list.tasks;

import lorrevio.tasks.BaseTask;

import androidx.annotation.NonNull;

import apinew.rest.model.ApiResponseAirportDocs;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.jobs.GetAirportsDocsToUpdateByPageJob;
import com.birbit.android.jobqueue.CancelReason;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

import utils.LogUtils;
import utils.UserInfo;

public class GetAirportDocsToUpdateTask extends BaseTask<ApiResponseAirportDocs> {

    public static final String TAG = GetAirportDocsToUpdateTask.class.getSimpleName();

    public final AirportsPage mPage;

    /**
     * Assigned inside subscribe, so it stays null until the observable is subscribed.
     */
    public GetAirportsDocsToUpdateByPageJob job;


    public GetAirportDocsToUpdateTask(@NonNull String id, @NonNull Scheduler subscribeScheduler,
                                      @NonNull Scheduler observeScheduler, AirportsPage page) {
        super(id, subscribeScheduler, observeScheduler);

        this.mPage = page;
    }

    @Override
    public Observable<ApiResponseAirportDocs> createObservableRequest() {
        return Observable.create(new ObservableOnSubscribe<ApiResponseAirportDocs>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponseAirportDocs> emitter) throws Exception {
                try {
                    // The current user's email is read from UserInfo when the subscription starts,
                    // not when the task is built.
                    job = new GetAirportsDocsToUpdateByPageJob(UserInfo.getInstance().getEmail(), mPage);


                    // Runs the whole job on the subscribing thread before anything is emitted.
                    job.onRun();

                    // A disposed subscriber receives no item.
                    if (emitter == null || emitter.isDisposed())
                        return;

                    // The response carries no data from the job; it only signals that onRun
                    // returned normally.
                    ApiResponseAirportDocs response = new ApiResponseAirportDocs();

                    emitter.onNext(response);
                } catch (Throwable t) {
                    // Failures of construction or execution reach the subscriber as onError.
                    emitter.onError(t);
                }
                emitter.onComplete();
            }


        });
    }

    @Override
    public void onCanceled() {
        LogUtils.LOGE(TAG, "onCanceled");

        // A task cancelled before subscription has no job to cancel.
        if (job != null)
            job.onCancel(CancelReason.CANCELLED_WHILE_RUNNING, null);
    }

    @Override
    public void onExecutionError(Throwable t) {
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
