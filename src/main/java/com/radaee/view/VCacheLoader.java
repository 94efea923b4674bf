/*
 * Runs a background thread with its own message loop that performs page-cache loads in the order
 * they are posted. start() blocks until run() has built m_hand, so cache_load and destroy can post
 * to it as soon as start returns. Work passes from cache_load on the caller's thread to CacheLoad
 * on this thread, and destroy stops the loop and waits for the thread to end.
 */
package com.radaee.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class VCacheLoader extends Thread
{
    public Handler m_hand = null;//handler of this thread's message loop.
    public boolean is_notified = false;
    public boolean is_waitting = false;
    /**
     * If start is not yet waiting, is_notified stores the signal, so a later wait_init returns
     * without blocking.
     */
    private synchronized void notify_init()
    {
        if( is_waitting )
            notify();
        else
            is_notified = true;
    }
    private synchronized void wait_init()
    {
        try
        {
            if( is_notified ) is_notified = false;
            else
            {
                is_waitting = true;
                wait();
                is_waitting = false;
            }
        }
        catch( Exception ee )
        {

        }
    }
    public void cache_load(PDFLayout.PageCache cache)
    {
        // Caches that already hold a bitmap or need no load are skipped; load_status becomes 1 on
        // the caller's thread, before the message is posted.
        if( cache.bmp == null && cache.LoadNeed() )
        {
            cache.load_status = 1;
            m_hand.sendMessage(m_hand.obtainMessage(5, cache));
        }
    }
    public synchronized void destroy()
    {
        try
        {
            m_hand.sendEmptyMessage(100);
            // Message 100 quits the looper; join waits for run to return, and only then is m_hand
            // cleared.
            join();
            m_hand = null;
        }
        catch( InterruptedException e )
        {

        }
    }
    public void run()
    {
        Looper.prepare();
        m_hand = new Handler(Looper.myLooper())
        {
            public void handleMessage(Message msg)
            {
                if( msg != null )
                {
                    switch( msg.what )
                    {
                        case 5:
                            ((PDFLayout.PageCache)msg.obj).CacheLoad();
                            break;
                        case 100:
                            super.handleMessage(msg);
                            getLooper().quit();
                            break;
                    }
                }
                else
                    getLooper().quit();
            }
        };
        notify_init();
        Looper.loop();
    }

    @Override
    public void start()
    {
        super.start();
        wait_init();
    }
}
