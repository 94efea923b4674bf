/*
 * Checks the portal pages opened from the drawer. Both menu items must load their portal URL in
 * the page dialog. The aircraft page's cookie lets a direct form post add an aircraft, which must
 * reach the database after the page is closed. A server that drops every connection must lead to
 * the no-internet toast with no page left open, and a download with a wrong password must return
 * an empty string. All tests talk to the test server on the port of CommonUrls.BASE_URL; one of
 * them replaces it for a while.
 */
package com.DradeNor.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.DradeNor.R;
import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.activity.main.menu.MenuNavigation;
import com.DradeNor.database.Db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;

import stubs.server.Server;
import utils.CommonUrls;

/** The drawer's aircraft and fuel order items open the web portal's pages, signed in. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Clicks the drawer item, then idles the main looper so the dialog fragment gets committed. It
     * then polls the web view's shadow until the expected URL was the last one loaded. The page is
     * returned so a caller can close it.
     */
    static PageViewDialogFragment open(MainActivity main, int item, String url) throws Exception {
        MainScreen.menu(main).onItemClick(null, null, 0, item); // dispatched by the item id
        ShadowLooper.idleMainLooper();
        PageViewDialogFragment page = (PageViewDialogFragment) main.getSupportFragmentManager().findFragmentByTag(PageViewDialogFragment.TAG);
        WebView web = page.getView().findViewById(R.id.fragment_web_view);
        assertTrue(MainScreen.await(() -> url.equals(shadowOf(web).getLastLoadedUrl())));
        return page;
    }

    @Test
    public void aircraftAndFuelPagesOpenSignedIn() throws Exception {
        MainActivity main = MainScreen.start();
        String email = MainScreen.account.email;
        PageViewDialogFragment page = open(main, MenuNavigation.MENU_ITEM_AIRCRAFT, CommonUrls.open_aircraft);
        // The account must hold exactly one aircraft before the post, so the later count of two
        // shows a single addition.
        assertTrue(MainScreen.await(() -> Db.getAircraftSQL().getAircraftList(email).size() == 1));

        // the pilot adds an aircraft on the page, in its signed-in session, and closes it
        HttpURLConnection form = (HttpURLConnection) new URL(CommonUrls.open_aircraft).openConnection();
        form.setDoOutput(true);
        // The cookie is read from the web view's cookie store for the portal's base URL, so the
        // post goes out in the session the page signed in with.
        form.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(CommonUrls.url_fly));
        try (OutputStream out = form.getOutputStream()) {
            // Writing to the output stream with doOutput set makes HttpURLConnection send a POST.
            out.write("id=DEABC&speed=N0120&burn=40".getBytes());
        }
        assertEquals(200, form.getResponseCode());
        // The count of two is awaited only after the close click, so the assertion covers the app
        // picking up the change made in the page's session.
        page.getView().findViewById(R.id.frg_webview_close).performClick();
        assertTrue(MainScreen.await(() -> Db.getAircraftSQL().getAircraftList(email).size() == 2));

        open(main, MenuNavigation.MENU_ITEM_FUEL_ORDER, CommonUrls.open_fuel);
    }

    @Test
    public void aFailedSignInIsToldAndClosesThePage() throws Exception {
        MainActivity main = MainScreen.start();
        // The port is taken from the base URL, so the dropping socket binds where the app
        // connects.
        int port = URI.create(CommonUrls.BASE_URL).getPort();
        // the server's port still takes connections, but each one drops before an answer
        Server.stop();
        // The test server must be stopped first or this bind would find the port in use. The
        // finally block restarts the server on the same port for later tests.
        try (ServerSocket dropping = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            // Closes each accepted connection at once. The loop ends when try-with-resources
            // closes the socket, and the IOException that follows is swallowed.
            new Thread(() -> { try { while (true) dropping.accept().close(); } catch (IOException closed) { } }).start();
            MainScreen.menu(main).onItemClick(null, null, 0, MenuNavigation.MENU_ITEM_AIRCRAFT);
            String message = main.getString(R.string.dlg_no_internet_access_message);
            // The toast and the page's absence are polled together, because the failed sign-in is
            // reported asynchronously.
            assertTrue(MainScreen.await(() -> ShadowToast.showedToast(message)
                    && main.getSupportFragmentManager().findFragmentByTag(PageViewDialogFragment.TAG) == null));
        } finally {
            Server.start(port);
        }
    }

    @Test
    public void aSignInPageInsteadOfTheFileIsNoDownload() throws Exception {
        // run() is called on the test thread and its return value is compared directly; an empty
        // string means nothing was downloaded.
        StandInAccount account = new StandInAccount();
        // a wrong password brings the portal's sign-in page (HTML) instead of a PDF
        assertEquals("", new FileDownload(() -> false, account.email, "wrong", CommonUrls.open_aircraft, "page.pdf").run());
    }
}
