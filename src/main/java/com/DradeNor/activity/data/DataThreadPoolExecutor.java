/*
 * A ThreadPoolExecutor with the standard constructor that logs each finished task after the base
 * afterExecute hook runs.
 */
package com.DradeNor.activity.data;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import utils.LogUtils;

@SuppressWarnings("unused")
public class DataThreadPoolExecutor extends ThreadPoolExecutor {
    public final static String TAG = DataThreadPoolExecutor.class.getSimpleName();

    public DataThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Logs the runnable even when t is non-null; the throwable is not logged.
        LogUtils.LOGD(TAG, "afterExecute r: " + r);
    }
}
