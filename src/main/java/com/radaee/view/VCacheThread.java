/*
 * Runs a background message loop that saves and frees page caches in the order they are posted.
 * start() returns only after run() has created m_hand, through the same wait/notify handshake as
 * the loader. cache_start posts a save that carries the render state, and cache_end cancels the
 * page's render on the caller's thread and then posts a free, which the loop runs after any save
 * queued before it.
 */
package com.radaee.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.radaee.pdf.Page;

public class VCacheThread extends Thread
{
	public Handler m_hand = null;//handler of this thread's message loop.
	public boolean is_notified = false;
	public boolean is_waitting = false;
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
	public void cache_end(PDFLayout.PageCache cache)
	{
		// Returns early while the cache is still needed; RenderCancel runs here on the caller's
		// thread, so it takes effect even while the loop is busy saving this cache.
		if( cache.CacheNeed() ) return;
		Page page = cache.page;
		if( page != null )
			page.RenderCancel();
		cache.status = -1;
		m_hand.sendMessage(m_hand.obtainMessage(4, cache));
	}
	public void cache_start(PDFLayout.PageCache cache, int render_state)
	{
		if( !cache.CacheNeed() ) return;
		cache.status = 1;
		// render_state travels as arg1 and reaches CacheSave unchanged.
		m_hand.sendMessage(m_hand.obtainMessage(3, render_state, 0, cache));
	}
	public synchronized void destroy()
	{
		try
		{
			m_hand.sendEmptyMessage(100);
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
					case 3:
						((PDFLayout.PageCache)msg.obj).CacheSave(msg.arg1);
						break;
					case 4:
						((PDFLayout.PageCache)msg.obj).CacheFree();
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
		Looper.loop();  // Loop： 消息循环开始
	}

	@Override
	public void start()
	{
		super.start();
		wait_init();
	}
}
