// Stand-in for the WhirlyGlobe-Maply renderer (not served): a layer thread; tasks run on its own looper, or at once when added from that thread.
package com.mousebird.maply;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class LayerThread {
    final HandlerThread thread;
    final Handler handler;

    LayerThread(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Looper getLooper() { return thread.getLooper(); }

    public void addTask(Runnable task) { addTask(task, false); }

    public void addTask(Runnable task, boolean wakeUp) {
        if (Looper.myLooper() == thread.getLooper()) task.run();
        else handler.post(task);
    }

    void quit() { thread.quitSafely(); }
}
