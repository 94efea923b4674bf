package com.DradeNor.utils;

import java.util.concurrent.TimeUnit;

/**
 * A count-down latch whose count can also go up while work is added. await returns once the count
 * reaches zero; countDownAll releases the waiters at once.
 */
public class CountUpAndDownLatch {

    private int mCount;

    public CountUpAndDownLatch(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("count < 0");
        }
        mCount = count;
    }

    public synchronized void countUp() {
        mCount++;
    }

    public synchronized void countDown() {
        if (mCount > 0 && --mCount == 0) {
            notifyAll();
        }
    }

    public synchronized void countDownAll() {
        mCount = 0;
        notifyAll();
    }

    public synchronized int getCount() {
        return mCount;
    }

    public synchronized void await() throws InterruptedException {
        while (mCount > 0) {
            wait();
        }
    }

    /** Returns false when the time ran out before the count reached zero. */
    public synchronized boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (mCount > 0) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                return false;
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return true;
    }
}
