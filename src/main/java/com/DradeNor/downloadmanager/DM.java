/*
 * Static entry points the rest of the app uses to drive downloads. Each start method packs its
 * parameters into a Request's extras Bundle and calls the DownloadManagerImpl singleton for the
 * context, tagging the task with the email from UserInfo. Stop, query and subscription methods
 * forward straight to the same singleton. The id a task is started under is the id later used to
 * stop it or subscribe to it.
 */
package com.DradeNor.downloadmanager;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.DradeNor.downloadmanager.client.DownloadListener;
import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.downloadmanager.tasks.data.UpdateDataConstants;

import utils.UserInfo;

public class DM {

    public static void executeDownloadChartTask(@NonNull Context context, int productId, boolean update, boolean redownload){
        Request request = new Request();
        Bundle extras = new Bundle();
        extras.putInt("ChartsTaskConstants.EXTRA_INT_PRODUCT_ID", productId);
        extras.putBoolean("ChartsTaskConstants.EXTRA_BOOLEAN_UPDATE", update);
        extras.putBoolean("ChartsTaskConstants.EXTRA_BOOLEAN_REDOWNLOAD", redownload);
        request.setExtras(extras);
        // The product id doubles as the task id, so stopTask and subscribeOnEvents for this chart
        // take the product id.
        DownloadManagerImpl.getInstance(context).startTask(TaskTypes.DOWNLOAD_CHART,
                request, productId, UserInfo.getInstance().getEmail());

    }

    public static void executeResumeDownloadChart(@NonNull Context context, int productId){
        Request request = new Request();
        Bundle extras = new Bundle();
        extras.putInt("ChartsTaskConstants.EXTRA_INT_PRODUCT_ID", productId);
        // This is the only request here that sets the resume key; update and redownload are forced
        // to false alongside it.
        extras.putBoolean("ChartsTaskConstants.EXTRA_BOOLEAN_RESUME_DOWNLOADIN", true);
        extras.putBoolean("ChartsTaskConstants.EXTRA_BOOLEAN_UPDATE", false);
        extras.putBoolean("ChartsTaskConstants.EXTRA_BOOLEAN_REDOWNLOAD", false);
        request.setExtras(extras);
        DownloadManagerImpl.getInstance(context).startTask(TaskTypes.DOWNLOAD_CHART,
                request, productId, UserInfo.getInstance().getEmail());

    }

    public static void executeDownloadAirports(@NonNull Context context, @NonNull String countryName, int countryCode, @NonNull @Size(min = 1) String[] airportUrns) {
        Request request = new Request();
        Bundle extras = new Bundle();
        // The country code is both the task id and a long extra, so the whole batch is addressed
        // by country.
        extras.putLong("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID", countryCode);
        extras.putString("AirportTaskConstants.KEY_EXTRA_STRING_COUNTRY_NAME", countryName);
        extras.putStringArray("AirportTaskConstants.KEY_EXTRA_STRING_AIRPORT_URNS", airportUrns);
        request.setExtras(extras);
        DownloadManagerImpl.getInstance(context).startTask(TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS,
                request, countryCode, UserInfo.getInstance().getEmail());

    }

    /**
     * Single-airport variant that starts a child task under the country's task id with the airport
     * index as child id, so stopChildTask and isRunningChildTask address it by that pair.
     */
    public static void executeDownloadAirports(@NonNull Context context, String countryName, int countryCode, String airportUrn, int airpotIndex) {
        Request request = new Request();
        Bundle extras = new Bundle();
        extras.putLong("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID", countryCode);
        extras.putLong("StateCommonConstants.KEY_EXTRA_LONG_CHILD_TASK_ID", airpotIndex);
        extras.putString("AirportTaskConstants.KEY_EXTRA_STRING_COUNTRY_NAME", countryName);
        // Carries one URN under its own key rather than an array.
        extras.putString("AirportTaskConstants.KEY_EXTRA_STRING_SINGLE_AIRPORT_URN", airportUrn);
        request.setExtras(extras);
        DownloadManagerImpl.getInstance(context).startChildTask(TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS,
                request, countryCode,airpotIndex, UserInfo.getInstance().getEmail());

    }


    public static void executeUpdateDataTask(@NonNull Context context) {
        // A fixed id, so every update-data run shares one task id; stopUpdateDataTask relies on
        // it.
        long taskId = UpdateDataConstants.TASK_ID;
        Request request = new Request();
        Bundle extras = new Bundle();
        extras.putLong("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID", taskId);
        request.setExtras(extras);
        DownloadManagerImpl.getInstance(context).startTask(TaskTypes.UPDATE_DATA, request, taskId, UserInfo.getInstance().getEmail());
    }

    public static void executeUpdateDataTaskForOneItem(@NonNull Context context, String nameToUpdate) {
        long taskId = UpdateDataConstants.TASK_ID;
        Request request = new Request();
        Bundle extras = new Bundle();
        extras.putLong("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID", taskId);
        // Same fixed task id as the full update; only this item name extra differs, so the two
        // runs cannot be told apart by id.
        extras.putString("StateCommonConstants.KEY_EXTRA_STRING_SINGLE_REDOWNLOAD_ITEM_NAME", nameToUpdate);
        request.setExtras(extras);
        
        DownloadManagerImpl.getInstance(context).startTask(TaskTypes.UPDATE_DATA, request, taskId, UserInfo.getInstance().getEmail());
    }


    public static void stopUpdateDataTask(@NonNull Context context) {
        stopTask(context,UpdateDataConstants.TASK_ID);
    }



    /**
     * Stops under the current user's email, which travels to the service with the stop intent.
     */
    public static void stopTask(@NonNull Context context, long taskId) {
        DownloadManagerImpl.getInstance(context).stopTask(taskId, UserInfo.getInstance().getEmail());
    }

    /**
     * Both ids are int here while startChildTask accepts long; they widen on the way to the
     * service.
     */
    public static void stopChildTask(Context context, int taskId, int childTaskId) {
        DownloadManagerImpl.getInstance(context).stopChildTask(taskId, childTaskId, UserInfo.getInstance().getEmail());
    }

    public static void pauseTask(@NonNull Context context, long taskId) {
        throw new IllegalStateException("pauseTask is not implemented yet");
    }

    /**
     * Returns nothing; it only sends a query intent to the service, so any answer must arrive
     * through a subscribed DownloadListener.
     */
    public static void isTaskRunning(@NonNull Context context, long taskId, int taskType) {
        DownloadManagerImpl.getInstance(context).isTaskRunning(taskId, taskType, UserInfo.getInstance().getEmail());
    }

    /**
     * eventId is the task id the listener follows.
     */
    public static void subscribeOnEvents(@NonNull Context context, long eventId, DownloadListener downloadListener) {
        DownloadManagerImpl.getInstance(context).subscribeOnEvents(eventId, downloadListener);
    }

    /**
     * eventId here is a task type, so the listener follows every task of that type.
     */
    public static void subscribeOnTaskTypeEvents(Context context, int eventId, DownloadListener downloadListener) {
        DownloadManagerImpl.getInstance(context).subscribeOnTaskTypeEvents(eventId, downloadListener);
    }

    public static void unSubscribeFromTaskTypeEvents(Context context, int eventId, DownloadListener downloadListener) {
        DownloadManagerImpl.getInstance(context).unSubscribeOnTaskTypeEvents(eventId, downloadListener);
    }

    public static void unSubscribeFromEvents(@NonNull Context context, long eventId) {
        DownloadManagerImpl.getInstance(context).unSubscribeFromEvents(eventId);
    }


    /**
     * Persistent listeners receive updates for every task, not for one id or type.
     */
    public static void subscribeOnAllEvents(@NonNull Context context, DownloadListener downloadListener) {
        DownloadManagerImpl.getInstance(context).subscribePersistentClientOnEvents(downloadListener);
    }

    public static void unSubscribeFromAllEvents(@NonNull Context context, DownloadListener downloadListener) {
        DownloadManagerImpl.getInstance(context).unSubscribePersistentClientFromEvents(downloadListener);
    }

    /**
     * Reads the service's static running-child state directly instead of going through the
     * manager, so it needs no context and answers immediately.
     */
    public static boolean isRunningChildTask(int taskId, int childTaskId) {
        return AbstractDownloadService.isRunningChildTasks(taskId,childTaskId);
    }
}
