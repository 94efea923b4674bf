/*
 * Answers connectivity questions for the app: whether the active network is connected, what kind
 * of network it is, and whether the server host behind CommonUrls.BASE_URL accepts a TCP
 * connection. The first two read the ConnectivityManager's active NetworkInfo through one shared
 * helper. The reachability check first requires a connected network and only then opens a socket.
 * checkInternetConnection runs that blocking check on a new thread and delivers the result to a
 * listener on the main thread.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import lorrevio.App;

public class ConnectionDetector {

    /**
     * Connect timeout for the reachability socket, so a silent host makes isReachablePingHost
     * return false after about three seconds instead of hanging.
     */
    private static final int PING_TIMEOUT_MILLIS = 3000;

    public enum CONNECTION_CURRENTLY_USED {WIFI, MOBILE, OTHER, NONE}

    public interface OnConnectedListener {
        void onConnected();

        void onDisconnected();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service yields null, which both callers treat as no connection.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedToInternet() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static CONNECTION_CURRENTLY_USED getActiveConnectionType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CONNECTION_CURRENTLY_USED.NONE;
        }
        // Only Wi-Fi and mobile get their own value; any other connected type maps to OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_CURRENTLY_USED.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_CURRENTLY_USED.MOBILE;
            default:
                return CONNECTION_CURRENTLY_USED.OTHER;
        }
    }

    /** Connected, and the server host (CommonUrls.BASE_URL) accepts a connection. Blocks; not for the main thread. */
    public static boolean isReachablePingHost() {
        if (!isConnectedToInternet()) {
            return false;
        }
        URI uri = URI.create(CommonUrls.BASE_URL);
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        try (Socket socket = new Socket()) {
            // Only the TCP connect is attempted and nothing is sent; try-with-resources closes the
            // socket straight after.
            socket.connect(new InetSocketAddress(uri.getHost(), port), PING_TIMEOUT_MILLIS);
            return true;
        } catch (Exception e) {
            LogUtils.LOGD("ConnectionDetector", "Ping host unreachable: " + e.getMessage());
            return false;
        }
    }

    /** Checks the ping host off the main thread and answers on the main thread. */
    public static void checkInternetConnection(final OnConnectedListener listener) {
        // The handler is bound to the main looper before the thread starts, so the listener
        // callbacks run on the UI thread whichever thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean reachable = isReachablePingHost();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reachable) {
                            listener.onConnected();
                        } else {
                            listener.onDisconnected();
                        }
                    }
                });
            }
        }).start();
    }
}
