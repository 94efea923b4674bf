/*
 * Checks ConnectionDetector's static decisions under Robolectric, where no real network exists.
 * Each test first sets the active network through the shadow ConnectivityManager with setNetwork,
 * then calls ConnectionDetector. The ping test opens its own listening socket at the host and port
 * of CommonUrls.BASE_URL, expects the ping to succeed, closes the socket, and then expects it to
 * fail.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

/** ConnectionDetector's decisions: connection type, online state and the server ping. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionDetectorTest {

    /**
     * Replaces the application's active network, so a later call overrides an earlier one within
     * the same test; the subtype is 0 and the network is marked available in both states.
     */
    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void connectionType() {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(ConnectionDetector.isConnectedToInternet());
        assertEquals(ConnectionDetector.CONNECTION_CURRENTLY_USED.WIFI, ConnectionDetector.getActiveConnectionType());
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(ConnectionDetector.CONNECTION_CURRENTLY_USED.MOBILE, ConnectionDetector.getActiveConnectionType());
        // Ethernet is neither WiFi nor mobile, so it is expected to map to OTHER.
        setNetwork(ConnectivityManager.TYPE_ETHERNET, true);
        assertEquals(ConnectionDetector.CONNECTION_CURRENTLY_USED.OTHER, ConnectionDetector.getActiveConnectionType());
        // A WiFi network that is present but disconnected must count as no connection, giving NONE
        // rather than WIFI.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertFalse(ConnectionDetector.isConnectedToInternet());
        assertEquals(ConnectionDetector.CONNECTION_CURRENTLY_USED.NONE, ConnectionDetector.getActiveConnectionType());
        // offline: the server is not even tried
        assertFalse(ConnectionDetector.isReachablePingHost());
    }

    @Test
    public void pingReachesTheConfiguredServer() throws IOException {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // The URL needs an explicit port: without one getPort gives -1, and ServerSocket rejects
        // that with an IllegalArgumentException, which the catch below does not take.
        URI server = URI.create(CommonUrls.BASE_URL);
        ServerSocket socket;
        try {
            // With a backlog of 1, the operating system can complete the ping's TCP handshake even
            // though accept() is never called.
            socket = new ServerSocket(server.getPort(), 1, InetAddress.getByName(server.getHost()));
        } catch (IOException portTaken) {
            // the stand-in server already listens there
            socket = null;
        }
        // The finally block closes the socket even when the assertion fails, so the port does not
        // stay bound for later tests.
        try {
            assertTrue(ConnectionDetector.isReachablePingHost());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        // Only a listener this test opened is known to be gone after closing, so the unreachable
        // check is skipped when the port was already taken.
        if (socket != null) {
            assertFalse(ConnectionDetector.isReachablePingHost());
        }
    }
}
