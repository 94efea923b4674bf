/*
 * Tests airport favourites through the airport list screen. Tapping the star on a row in the All
 * tab adds the airport to the Favourites tab, whose title then ends in "(1)", and tapping it again
 * there empties the tab. The second test signs a second account in on the same MainActivity, stars
 * and un-stars EGKK there, then signs the first account in again and expects its favourite to
 * still be present.
 */
package com.DradeNor.activity.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.DradeNor.R;
import com.DradeNor.activity.StandInAccount;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.AirportsPageFragment;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.model.airports.AirportListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apinew.jobs.LoginJob;

/** The star on an airport row puts it in the Favourites tab; a second tap takes it out. */
@RunWith(RobolectricTestRunner.class)
public class AirportFavouritesTest {

    @Test
    public void starredAirportIsInFavourites() throws Exception {
        AirportsScreen screen = new AirportsScreen(MainScreen.start());
        AirportsPageFragment all = screen.page(AirportsPage.PAGE_ALL);
        // The country row has to be expanded before its airport rows exist.
        AirportsScreen.row(all, "United Kingdom").performClick();
        AirportsScreen.row(all, "EGKK").findViewById(R.id.item_airports_list_item_airport_favourite).performClick();

        AirportsPageFragment favourites = screen.page(AirportsPage.PAGE_FAVOURITES);
        AirportsScreen.row(favourites, "United Kingdom").performClick();
        AirportsScreen.row(favourites, "EGKK");
        // index gives EGKK's position in the adapter's list, and the item at that position must be
        // marked as a favourite.
        assertTrue(((AirportListItem) favourites.mAdapter.mList.get(AirportsScreen.index(favourites, "EGKK"))).isFavourite());
        // -1 means EGLL does not appear in the Favourites list.
        assertEquals(-1, AirportsScreen.index(favourites, "EGLL"));
        // Tab 1 is Favourites; its title ends with the number of favourites, so "(1)" means
        // exactly one.
        assertTrue(MainScreen.await(() -> screen.fragment.mTabLayout.getTabAt(1).getText().toString().endsWith("(1)")));

        AirportsScreen.row(favourites, "EGKK").findViewById(R.id.item_airports_list_item_airport_favourite).performClick();
        // Removing the only favourite leaves the tab showing its no-data layout.
        assertTrue(MainScreen.await(() -> favourites.mNoDataLayout.isShown()));
    }

    /** Two accounts on one device: B starring and un-starring EGKK must leave A's star in place. */
    @Test
    public void anotherAccountsUnstarKeepsTheFavourite() throws Exception {
        MainActivity main = MainScreen.start();
        // a keeps the account MainScreen holds, whose email and password sign it in again later.
        StandInAccount a = MainScreen.account;
        starEgkk(new AirportsScreen(main));

        new StandInAccount(); // B signs in on the same device
        // After each sign-in a new AirportsScreen is built on the same MainActivity.
        AirportsScreen screenB = new AirportsScreen(main);
        starEgkk(screenB);
        AirportsPageFragment favouritesB = screenB.page(AirportsPage.PAGE_FAVOURITES);
        AirportsScreen.row(favouritesB, "United Kingdom").performClick();
        AirportsScreen.row(favouritesB, "EGKK").findViewById(R.id.item_airports_list_item_airport_favourite).performClick();
        assertTrue(MainScreen.await(() -> favouritesB.mNoDataLayout.isShown()));

        LoginJob login = new LoginJob(a.email, a.password, false); // A signs in again
        login.onHandleResponse(login.doLogin());
        AirportsScreen screenA = new AirportsScreen(main);
        // A's Favourites count must still read "(1)" after B removed EGKK from its own favourites.
        assertTrue("A's favourite EGKK is gone", MainScreen.await(() -> screenA.fragment.mTabLayout.getTabAt(1).getText().toString().endsWith("(1)")));
        AirportsPageFragment favouritesA = screenA.page(AirportsPage.PAGE_FAVOURITES);
        AirportsScreen.row(favouritesA, "United Kingdom").performClick();
        AirportsScreen.row(favouritesA, "EGKK");
    }

    /**
     * Expands the United Kingdom row in the All tab, stars EGKK and waits for the Favourites count
     * to read "(1)"; used for both accounts.
     */
    private static void starEgkk(AirportsScreen screen) throws InterruptedException {
        AirportsPageFragment all = screen.page(AirportsPage.PAGE_ALL);
        AirportsScreen.row(all, "United Kingdom").performClick();
        AirportsScreen.row(all, "EGKK").findViewById(R.id.item_airports_list_item_airport_favourite).performClick();
        assertTrue(MainScreen.await(() -> screen.fragment.mTabLayout.getTabAt(1).getText().toString().endsWith("(1)")));
    }
}
