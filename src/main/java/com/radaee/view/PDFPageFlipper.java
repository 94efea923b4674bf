/*
 * Holds current and back page views; init makes a handler on the calling thread's looper and
 * passes it to a new VThread, which uninit destroys.
 */
package com.radaee.view;

import android.os.Handler;
import android.os.Message;

public class PDFPageFlipper
{
	public PDFPageView m_cur;
	public PDFPageView m_back;
	public Handler m_hand;
	public VThread m_thread;
	private final void init()
	{
		m_hand = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if( msg.what == 1 )
				{
					int i = msg.arg1;
				}
				super.handleMessage(msg);
			}
		};
		m_thread = new VThread(m_hand);
	}

	private void uninit()
	{
		m_thread.destroy();
	}

}
