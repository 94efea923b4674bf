/*
 * Downloads the documents of a list of airports as parallel subtasks and reports the progress of
 * each airport and of the whole country to a ResultReceiver. execute checks that the host is
 * reachable, refreshes the login token and checks free space. It then submits one DownloadAirport
 * per URN and blocks on a count-up-and-down latch that each subtask counts down when it ends.
 * Subtasks are kept in mAirportList, keyed by URN hash. stateListener relays their events and
 * removes finished entries; when the map becomes empty, the country-level finished or error event
 * is sent and everything is shut down. addChildTask lets another request add a single airport to a
 * task that is already running.
 */
package com.DradeNor.downloadmanager.tasks.airports;

import lorrevio.App;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import apinew.jobs.LoginTokenJob;

import com.DradeNor.database.Db;
import com.DradeNor.database.SQL.AirportDocsSQL;
import com.DradeNor.database.model.airports.Document;
import com.DradeNor.database.model.airports.DocumentListItem;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.tasks.AbstractTaskExecutor;
import com.DradeNor.downloadmanager.tasks.StateListener;
import com.DradeNor.downloadmanager.tasks.TaskExecutor;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.files.utils.StorageUtils;
import com.DradeNor.utils.CountUpAndDownLatch;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit.RetrofitError;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.Utils;

import static utils.LogUtils.LOGD;
import static utils.LogUtils.LOGE;

public class DownloadCountryAirportTask extends AbstractTaskExecutor
{
	public static final String TAG = DownloadCountryAirportTask.class
			.getSimpleName();

	public static final String RESPONSE_MESSAGE_ENDPOINT_IS_NOT_REACHABLE = "Endpoint is not reachable."
			+ "\nPlease check your internet connection";
	public static final String ERROR_NOT_ENOUGH_FREE_SPACE = "not enough free space";

	/**
	 * Given to every DownloadAirport, so taskId is an airport URN hash. The finish, error and
	 * stopped callbacks all go through handleOnFinish, which removes that airport and closes out
	 * the country once none remain.
	 */
	public final StateListener<Integer, String> stateListener = new StateListener<Integer, String>()
	{
		@Override
		public void onStart(final Integer taskId, String info)
		{
			LOGD(TAG, "stateListener: onStart: " + mCountryName + " "
					+ mCountryId + "; " + info);
			updateTaskInfo(taskId);
			broadcastOnProgressEvent(mResultReceiver, taskId, 0, 0, null);
			// Also reports zero progress under the country id, so listeners for the whole country
			// see that work has started.
			broadcastOnProgressEvent(mResultReceiver, mCountryId, 0, 0, null);
		}

		@Override
		public void inProgress(final Integer taskId, String info,
				String message, long downloaded, long total)
		{
			LOGD(TAG, "stateListener: inProgress: " + mCountryName + " "
					+ mCountryId + "; " + info + ", downloaded: " + downloaded
					+ " of " + total);
			updateTaskInfo(taskId);
			broadcastOnProgressEvent(mResultReceiver, taskId, total,
					downloaded, message);
			// Country-level progress uses the two size helpers, which both return 0, so the
			// country entry receives 0 of 0.
			broadcastOnProgressEvent(mResultReceiver, mCountryId,
					getActiveTaskTotalSize(), getActiveTaskDownloadedSize());
		}

		@Override
		public void onFinish(Integer taskId, String info, long downloaded,
				long total)
		{
			LOGD(TAG, "stateListener: onFinish: " + mCountryName + " "
					+ mCountryId + "; " + info + ", downloaded: " + downloaded
					+ " of " + total);
			updateTaskInfo(taskId);
			broadcastOnFinishedEvent(mResultReceiver, taskId, total, downloaded,
					null);
			handleOnFinish(taskId, false, null);
		}

		@Override
		public void onError(Integer taskId, String info, String message,
				long downloaded, long total)
		{
			LOGD(TAG, "stateListener: onError: " + mCountryName + " "
					+ mCountryId + "; " + info + "; message: " + message);
			updateTaskInfo(taskId);
			broadcastOnErrorEvent(mResultReceiver, taskId, message);
			handleOnFinish(taskId, true, message);
		}

		@Override
		public void onStopped(Integer taskId, String info)
		{
			LOGD(TAG, "stateListener: onStopped: " + mCountryName + " "
					+ mCountryId + "; " + info);
			updateTaskInfo(taskId);
			broadcastOnCanceledEvent(mResultReceiver, taskId);
			handleOnFinish(taskId, false, null);
		}
		
	};

	public ExecutorService mExecutor;
	public String mCountryName;
	/**
	 * Read from the request extras; falls back to UNKNOWN_COUNTRY_ID (-1) when absent.
	 */
	public long mCountryId;
	/**
	 * Holds the RESULT_* code that execute returns; it is set by handleOnFinish, stop or the early
	 * exits of execute.
	 */
	public int mResult;

	public String mSingleDownloadAirportUrn;
	public String[] mAirportUrns;
	/**
	 * Counts the subtasks that are still outstanding; execute waits on it until it reaches zero.
	 */
	public CountUpAndDownLatch mCountDownLatch;
	/**
	 * Keyed by UUID.generateId(urn); the Future is null from registration until the submit call
	 * returns.
	 */
	public final ConcurrentHashMap<Integer, Pair<Future, TaskExecutor>> mAirportList = new ConcurrentHashMap<Integer, Pair<Future, TaskExecutor>>();

	public DownloadCountryAirportTask(ResultReceiver receiver, Request request,
			String appDir)
	{
		super(TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS, receiver, request, appDir);
		init(mRequest.getExtras());
	}

	/**
	 * Uses one thread unless there is more than one task and the active connection is Wi-Fi. For
	 * example, init passes 7, which gives a pool of 7 threads on Wi-Fi and a single thread
	 * otherwise.
	 */
	private ExecutorService createExecutor(int numberOfTasks)
	{
		if (numberOfTasks <= 1
				|| !ConnectionDetector.getActiveConnectionType().equals(
						ConnectionDetector.CONNECTION_CURRENTLY_USED.WIFI))
			return Executors.newSingleThreadExecutor();
		return Executors.newFixedThreadPool(numberOfTasks);
	}

	private boolean enoughSpace(long requiredMb)
	{
		// The comparison is strict, so available space equal to the requirement counts as not
		// enough.
		return StorageUtils.getAvailableSpaceWithCacheMB(Utils.getStorage()) > requiredMb;
	}

	/**
	 * Adds up the file sizes of the documents of the given airports that are in any outdated
	 * state, judged against the last saved server time, or against the current time when none is
	 * saved.
	 */
	private long getRequiredSizeMb(List<String> airports)
	{
		long requiredSize = 0;
		final Date lastServerDate = App.getLastSavedServerDate();
		long lastServerTime;
		if (lastServerDate == null)
		{
			lastServerTime = System.currentTimeMillis();
		}
		else
		{
			lastServerTime = lastServerDate.getTime();
		}

		final List<DocumentListItem> plates = Db.getAirportDocsSQL()
				.getDocuments(lastServerTime, mUserEmail,
						AirportDocsSQL.ALL_OUTDATED_STATES,
						airports.toArray(new String[airports.size()]));
		if (plates != null && plates.size() > 0)
		{
			for (int i = 0; i < plates.size(); i++)
			{
				// Assumes every returned item is a Document; any other item type would throw
				// ClassCastException.
				Document item = (Document) plates.get(i);
				requiredSize += item.getFileSize();
			}
		}
		// bytes to MB
		requiredSize = requiredSize / (1024 * 1024);
		return requiredSize;
	}

	private void handleNotEnoughFreeSpace()
	{
		LOGD(TAG,
				"handleNotEnoughFreeSpace: not enough free space to download data update");
		LOGD(TAG, "handleNotEnoughFreeSpace: canceling " + TAG);

		broadcastOnErrorEvent(mResultReceiver, mCountryId,
				ERROR_NOT_ENOUGH_FREE_SPACE);
		// Makes addTask and any queued subtask runnables return early.
		mIsCanceling = true;
	}

	/**
	 * Can run again from addChildTask with a child request's extras, which overwrites the country
	 * fields and URNs but keeps an existing executor.
	 */
	private void init(Bundle extras)
	{
		if (mExecutor == null)
		{
			mExecutor = createExecutor(7);
		}
		mCountryId = extras.getLong("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID",
				AirportTaskConstants.UNKNOWN_COUNTRY_ID);
		mCountryName = extras
				.getString(AirportTaskConstants.KEY_EXTRA_STRING_COUNTRY_NAME);
		mAirportUrns = extras
				.getStringArray(AirportTaskConstants.KEY_EXTRA_STRING_AIRPORT_URNS);
		mSingleDownloadAirportUrn = extras.getString(
				AirportTaskConstants.KEY_EXTRA_STRING_SINGLE_AIRPORT_URN,
				AirportTaskConstants.UNKNOWN_SINGLE_DOWNLOAD_AIRPORT_URN);
	}

	private void addSubTask(int urnhash, TaskExecutor dataTask, Future future)
	{
		LOGD(TAG, "addSubTask: " + urnhash);
		mAirportList.put(urnhash, new Pair<Future, TaskExecutor>(future,
				dataTask));
	}

	/**
	 * Stops each subtask, then releases the latch so that a waiting execute returns. Removing
	 * entries while iterating is allowed because ConcurrentHashMap iterators are weakly
	 * consistent.
	 */
	private synchronized void actionStopAllTasks()
	{
		if (mAirportList.size() > 0)
		{

			for (final Integer urnHash : ((AbstractMap<Integer, Pair<Future, TaskExecutor>>) mAirportList).keySet())
			{
				actionStopTask(urnHash, true);
			}

			// The latch is non-null here, because addTask always creates it before registering any
			// subtask.
			if (mCountDownLatch.getCount() > 0)
			{
				mCountDownLatch.countDownAll();
			}
			
		}
		if (mExecutor != null)
		{
			mExecutor.shutdown();
			mExecutor = null;
		}
	}

	/**
	 * Stops the subtask, cancels its Future with interruption and drops its entry. An unknown hash
	 * only triggers a cancel broadcast when force is set, so that the UI still gets a cancel for
	 * it.
	 */
	private synchronized void actionStopTask(Integer urnHash, boolean force)
	{
		LOGD(TAG, "actionStopTask: " + urnHash);
		final Pair<Future, TaskExecutor> value = mAirportList.get(urnHash);
		if (value != null)
		{
			final TaskExecutor executor = value.second;
			if (executor != null)
			{
				executor.stop(force);
			}
			final Future future = value.first;
			if (future != null)
			{
				future.cancel(true);
			}
			mAirportList.remove(urnHash);
		}
		else if (force)
		{
			broadcastOnCanceledEvent(mResultReceiver, urnHash);
		}
	}

	private void addTask(final TaskExecutor.OnTaskResultEvents parent,
			ExecutorService executorService, final String userEmail,
			final String urn, final StateListener<Integer, String> listener,
			int typePriority)
	{
		final int urnHash = UUID.generateId(urn);
		LOGD(TAG, "addTask: " + mAirportList.size());
		// The same URN added twice maps to the same hash, so the second request is ignored.
		if (mAirportList.get(urnHash) == null)
		{
			// The first task creates the latch at 1 and each later task counts it up, so the count
			// equals the number of tasks added.
			if (mCountDownLatch == null)
			{
				mCountDownLatch = new CountUpAndDownLatch(1);
			}
			else
			{
				mCountDownLatch.countUp();
			}
			if (mIsCanceling)
				return;
			final TaskExecutor dataTask = new DownloadAirport(urn, urnHash, "",
					userEmail, listener);
			// Registered before submission, so the entry already exists when the subtask's
			// listener callbacks run.
			addSubTask(urnHash, dataTask, null);
			final Future future = executorService.submit(new Runnable()
			{
				@Override
				public void run()
				{
					int result;
					if (mIsCanceling)
						return;
					try
					{
						result = dataTask.execute();
					}
					catch (Exception e)
					{
						LOGE(TAG, e.getMessage());
						result = RESULT_ERROR;
					}
					// Results above 200 count as errors: per the codes documented on execute, 300
					// (failed) is an error, while 100 (canceled) and 200 (successful) are not.
					final boolean isError = result > 200;
					// The listener may already have removed this entry; in that case
					// actionStopTask does nothing.
					handleOnFinish(urnHash, isError, null);
					mCountDownLatch.countDown();
					
					LOGD( TAG, "CountDownLatch: " + mCountDownLatch.getCount() );
					
					// Only tasks added through addChildTask have a parent, and it is told once
					// every subtask has counted down.
					if (parent != null && mCountDownLatch.getCount() == 0)
					{
						LOGD(TAG, "forcing parent task stop: " + mCountDownLatch.getCount());
						parent.onFinish(mCountryId, mTaskType);
					}
				}
			});
			if (mIsCanceling)
				return;
			// ConcurrentHashMap.replace only updates an entry that still exists, so a subtask that
			// has already finished and removed itself is not registered again.
			mAirportList.replace(urnHash, new Pair<Future, TaskExecutor>(future, dataTask));
		}
	}

	/**
	 * With three airports, the first two finishes only remove their own entries. The third empties
	 * the map, which sends the country event, sets mResult and stops everything, including
	 * releasing the latch.
	 */
	private void handleOnFinish(int urnHash, boolean isError, String message)
	{
		actionStopTask(urnHash, false);
		if (mAirportList.size() > 0)
		{
			LOGD(TAG, "handleOnFinish: activeTasks: " + mAirportList.size());
			return;
		}
		if (isError)
		{
			broadcastOnErrorEvent(mResultReceiver, mCountryId, message);
			mResult = RESULT_ERROR;
		}
		else
		{
			broadcastOnFinishedEvent(mResultReceiver, mCountryId, 0, 0, null);
			mResult = RESULT_FINISHED;
		}
		super.stop();
		cancelTimer();
		actionStopAllTasks();
	}

	/**
	 * Calls both setActiveTasks overloads, with the count and with the key set. With more than one
	 * subtask the info is the country name; otherwise it is the reporting subtask's own info, if
	 * that subtask is still registered.
	 */
	private void updateTaskInfo(Integer taskId)
	{
		setActiveTasks(mAirportList.size());
		setActiveTasks(((AbstractMap<Integer, Pair<Future, TaskExecutor>>) mAirportList).keySet());
		if (mAirportList.size() > 1)
		{
			setTaskInfo(mCountryName);
		}
		else
		{
			final Pair<Future, TaskExecutor> value = mAirportList.get(taskId);
			if (value != null)
			{
				setTaskInfo(value.second.getTaskInfo());
			}
		}
	}

	private long getActiveTaskDownloadedSize()
	{
		return 0;
	}

	private long getActiveTaskTotalSize()
	{
		return 0;
	}

	@Override
	public void addChildTask(TaskExecutor.OnTaskResultEvents parent, Request request)
	{
		super.addChildTask(parent, request);
		final Bundle extras = request.getExtras();
		final String urn = extras.getString(
				AirportTaskConstants.KEY_EXTRA_STRING_SINGLE_AIRPORT_URN,
				AirportTaskConstants.UNKNOWN_SINGLE_DOWNLOAD_AIRPORT_URN);
		// Matches only when the URN extra is absent or null, because the default is null.
		if (TextUtils.equals(urn, AirportTaskConstants.UNKNOWN_SINGLE_DOWNLOAD_AIRPORT_URN))
		{
			LOGD(TAG, "addChildTask: can't add child task, airport URN is empty");
			return;
		}
		LOGD(TAG, "addChildTask: adding child task: " + urn);
		final Integer urnHash = UUID.generateId(urn);
		if (mAirportList.get(urnHash) == null)
		{
			// Re-reads the extras so the country fields reflect the child request before the task
			// is added.
			init(request.getExtras());
			// Passes the parent so that it receives onFinish when the latch drains.
			addTask(parent, mExecutor, mUserEmail, urn, stateListener, 0);
		}
		else
		{
			LOGD(TAG,
					"addChildTask: can't add new child task. Can't find airport by urn: "
							+ urn + " or task is already running.");
		}
	}

	@Override
	public void onTimerTick()
	{
	}

	@Override
	public int execute()
	{
		try
		{
			mResult = execute(mResultReceiver);
			switch (mResult)
			{
			case RESULT_CANCELED:
				if (mCountDownLatch != null)
				{
					// Releases the latch for any thread still waiting on it.
					mCountDownLatch.countDownAll();
				}
				break;
			case RESULT_ERROR:
				actionStopAllTasks();
				break;
			}
		}
		catch (Exception e)
		{
			// Any exception from the inner execute becomes a country-level error.
			broadcastOnErrorEvent(mResultReceiver, mCountryId, e.getMessage());
			mResult = RESULT_ERROR;
		}
		return mResult;
	}

	/**
	 * Returns result as int 100 if operation was canceled 200 if operation was
	 * successful 300 if operation was failed
	 * */
	private int execute(ResultReceiver resultReceiver) throws Exception
	{
		if (!ConnectionDetector.isReachablePingHost())
		{
			broadcastOnErrorEvent(resultReceiver, mCountryId,
					RESPONSE_MESSAGE_ENDPOINT_IS_NOT_REACHABLE);
			// Returns before any subtask is created, so no latch or executor work is involved.
			return RESULT_CANCELED;
		}
		final List<String> airports = getAirportList();
		for (int i = 0; i < airports.size(); i++)
		{
			final String urn = airports.get(i);
			// Sends zero progress under each airport's URN hash, the same keys the subtasks later
			// report under.
			broadcastOnProgressEvent(mResultReceiver, UUID.generateId(urn), 0,
					0, null);
		}
		// Get token
		try
		{
			String refreshToken = App.getRestClient().getRefreshToken();
			LoginTokenJob.httpTokenSync(refreshToken);
		}
		catch (RetrofitError e)
		{
			LOGE(TAG, e.getMessage());
			broadcastOnErrorEvent(resultReceiver, mCountryId,
					RESPONSE_MESSAGE_ENDPOINT_IS_NOT_REACHABLE);
			for (int i = 0; i < airports.size(); i++)
			{
				final String urn = airports.get(i);
				LOGD(TAG, "canceling: " + urn);
				broadcastOnCanceledEvent(resultReceiver,
						UUID.generateId(urn));
			}
			// On a token failure, every airport gets a cancel event and the country an error,
			// without any download starting.
			return RESULT_ERROR;
		}
		if (!enoughSpace(getRequiredSizeMb(airports)))
		{
			for (int i = 0; i < airports.size(); i++)
			{
				final String urn = airports.get(i);
				broadcastOnErrorEvent(mResultReceiver, UUID.generateId(urn),
						ERROR_NOT_ENOUGH_FREE_SPACE);
			}
			handleNotEnoughFreeSpace();
			return RESULT_CANCELED;
		}
		for (int i = 0; i < airports.size(); i++)
		{
			final String urn = airports.get(i);
			// Checked before each submission; airports that were already submitted keep running,
			// and the remaining ones get no event.
			if (mIsCanceling)
			{
				LOGD(TAG, "canceling: " + urn);
				broadcastOnCanceledEvent(resultReceiver, UUID.generateId(urn));
				return RESULT_CANCELED;
			}
			LOGD(TAG, "execute: " + urn);
			addTask(null, mExecutor, mUserEmail, urn, stateListener, 1);
		}
		try
		{
			// Returns when every subtask has counted down, or when actionStopAllTasks releases the
			// latch. By then mResult was set by handleOnFinish or stop.
			mCountDownLatch.await();
		}
		catch (InterruptedException e)
		{
			LOGD(TAG, e.getMessage());
		}
		
		LOGD( TAG, "CountDownLatch: " + mCountDownLatch.getCount() + ", mResult: " + mResult );
		
		return mResult;
	}

	@VisibleForTesting
	public List<String> getAirportList()
	{
		final List<String> result = new ArrayList<String>();
		// A single-airport URN takes precedence over the country's URN list.
		if (!TextUtils.isEmpty(mSingleDownloadAirportUrn))
		{
			result.add(mSingleDownloadAirportUrn);
		}
		else
		{
			result.addAll(Arrays.asList(mAirportUrns));
		}
		return result;
	}

	@NonNull
	public String getPath(String urn)
	{
		// Builds the path by plain concatenation, with no separator added.
		return CommonUrls.localPathPlates + urn;
	}

	@Override
	public void stop()
	{
		// Sends the country cancel event before the subtasks are stopped and the executor is shut
		// down.
		mResult = RESULT_CANCELED;
		broadcastOnCanceledEvent(mResultReceiver, mCountryId);
		actionStopAllTasks();
		super.stop();
		cancelTimer();
	}

	@Override
	public boolean stopChildTask(long urn)
	{
		// Narrows the id to the int hash used as the map key, and reports whether any subtasks
		// remain.
		actionStopTask((int) urn, true);
		return mAirportList.size() == 0;
	}
}
