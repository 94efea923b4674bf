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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import utils.CommonUrls;

/** The drawer's aircraft and fuel order items open the web portal's pages, signed in. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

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
        assertTrue(MainScreen.await(() -> Db.getAircraftSQL().getAircraftList(email).size() == 1));

        // the pilot adds an aircraft on the page, in its signed-in session, and closes it
        HttpURLConnection form = (HttpURLConnection) new URL(CommonUrls.open_aircraft).openConnection();
        form.setDoOutput(true);
        form.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(CommonUrls.url_fly));
        try (OutputStream out = form.getOutputStream()) {
            out.write("id=DEABC&speed=N0120&burn=40".getBytes());
        }
        assertEquals(200, form.getResponseCode());
        page.getView().findViewById(R.id.frg_webview_close).performClick();
        assertTrue(MainScreen.await(() -> Db.getAircraftSQL().getAircraftList(email).size() == 2));

        open(main, MenuNavigation.MENU_ITEM_FUEL_ORDER, CommonUrls.open_fuel);
    }

    @Test
    public void aSignInPageInsteadOfTheFileIsNoDownload() throws Exception {
        StandInAccount account = new StandInAccount();
        // a wrong password brings the portal's sign-in page (HTML) instead of a PDF
        assertEquals("", new FileDownload(() -> false, account.email, "wrong", CommonUrls.open_aircraft, "page.pdf").run());
    }
}
