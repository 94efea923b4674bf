// Stand-in for the RadaeePDF renderer (not served): VThread, which holds the handler it reports to.
package com.radaee.view;

import android.os.Handler;

public class VThread {
    private Handler m_hand;

    public VThread(Handler hand) {
        m_hand = hand;
    }

    public void destroy() {
        m_hand = null;
    }
}
