/*
 * Drives the airports screen of a started MainActivity under Robolectric. The constructor
 * registers free storage, opens the screen and keeps its fragment. page switches the view pager
 * and returns that tab's fragment, row waits until a country or airport is in the adapter list and
 * lays out the recycler view so the row's view exists, and runDownloads hands download start
 * intents to a NotificationDownloadService instance. downloadAirport chains these steps and then
 * waits on the database. service and startId persist across calls, so every command reaches the
 * same service with rising start ids.
 */
package com.DradeNor.activity.airport;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.airport.list.AirportsFragment;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.AirportsAdapter;
import com.DradeNor.activity.airport.list.page.AirportsPageFragment;
import com.DradeNor.activity.airport.list.page.ListItemWrapper;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.Country;
import com.DradeNor.downloadmanager.NotificationDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;


import utils.Utils;

/** The airports screen opened from the drawer, its tabs and rows. */
final class AirportsScreen {
    final MainActivity main;
    final AirportsFragment fragment;
    /**
     * Built from the first matching start intent, then reused by later runDownloads calls on this
     * screen.
     */
    NotificationDownloadService service;
    /**
     * Incremented before each onStartCommand, so the first command gets 1 and each later one the
     * next number.
     */
    int startId;

    AirportsScreen(MainActivity main) {
        this.main = main;
        // Registered before the screen opens, so any free-space check on the storage path reads
        // these block counts.
        ShadowStatFs.registerStats(Utils.getStorage(), 100_000, 100_000, 100_000); // 390 MB free
        main.actionOpenAirports();
        // Idling commits the fragment transaction, so the placeholder lookup below finds the
        // airports fragment.
        ShadowLooper.idleMainLooper();
        fragment = (AirportsFragment) main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
    }

    /** Android's part: the download manager's start intents reach its service, which runs the tasks on its own threads. */
    void runDownloads() {
        // Idling first lets queued main-thread work issue its startService calls before the loop
        // drains them.
        ShadowLooper.idleMainLooper();
        // getNextStartedService removes each intent it returns, so intents for other services are
        // consumed here and dropped.
        for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; )
            if (NotificationDownloadService.class.getName().equals(i.getComponent().getClassName())) {
                if (service == null) service = Robolectric.buildService(NotificationDownloadService.class).create().get();
                service.onStartCommand(i, 0, ++startId);
            }
    }

    /** Taps the download icon of an airport on the All tab and lets the download manager fetch its plates. */
    void downloadAirport(String icao) throws InterruptedException {
        AirportsPageFragment all = page(AirportsPage.PAGE_ALL);
        // The country row is clicked before the airport's row is looked up; row() waits until the
        // ICAO shows up in the adapter list.
        row(all, "United Kingdom").performClick();
        row(all, icao).findViewById(R.id.item_airports_list_item_airport_download_icon).performClick();
        runDownloads();
        // If the await gives up with false, the test fails here instead of going on with a missing
        // install.
        if (!MainScreen.await(() -> Db.getAirportDocsSQL().isAirportInstalled(MainScreen.account.email, icao))) throw new AssertionError("not downloaded");
    }

    AirportsPageFragment page(AirportsPage page) {
        // The tab is chosen by the enum's ordinal, so AirportsPage's order must match the pager's
        // tab order.
        fragment.mViewPager.setCurrentItem(page.ordinal());
        ShadowLooper.idleMainLooper();
        // After idling, returns the child fragment whose mPage equals the requested page; if none
        // matches, it fails with the page as the message.
        for (Fragment f : fragment.getChildFragmentManager().getFragments())
            if (f instanceof AirportsPageFragment && ((AirportsPageFragment) f).mPage == page) return (AirportsPageFragment) f;
        throw new AssertionError(page);
    }

    /** The dialog of this type once the fragment manager shows it. */
    static <T extends DialogFragment> T dialog(FragmentManager fm, Class<T> type) throws InterruptedException {
        // A one-element array lets the lambda store the match, because captured locals must be
        // effectively final.
        Object[] found = new Object[1];
        MainScreen.await(() -> (found[0] = fm.getFragments().stream().filter(type::isInstance).findFirst().orElse(null)) != null);
        // The result of await is ignored, so found[0] is checked again: it stays null if no
        // fragment of the type appeared.
        if (found[0] == null) throw new AssertionError("no " + type.getSimpleName());
        return type.cast(found[0]);
    }

    /**
     * The fragment's dialog must already be showing and be an AlertDialog, or the cast or the
     * button lookup fails.
     */
    static void confirm(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Linear scan of the adapter's current list. A country matches by name prefix, an airport only
     * by exact ICAO. Returns the first matching position, or -1 if nothing matches.
     */
    static int index(AirportsPageFragment page, String nameOrIcao) {
        AirportsAdapter adapter = (AirportsAdapter) page.mRecyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ListItemWrapper w = adapter.mList.get(i);
            if (w instanceof Country && ((Country) w).getCountryName().startsWith(nameOrIcao)
                    || w instanceof AirportListItem && nameOrIcao.equals(((AirportListItem) w).getIcao())) return i;
        }
        return -1;
    }

    /** The row's view once the list shows it (waits for the list jobs). */
    static View row(AirportsPageFragment page, String nameOrIcao) throws InterruptedException {
        // index is computed once inside await and again for the position, so the list must not
        // change between the two calls.
        if (!MainScreen.await(() -> index(page, nameOrIcao) >= 0)) throw new AssertionError("no row " + nameOrIcao);
        return row(page.mRecyclerView, index(page, nameOrIcao));
    }

    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // No real frame is drawn, so the recycler view is measured and laid out by hand at 480 by
        // 4000 pixels to create the holder. If the position is still not laid out,
        // findViewHolderForAdapterPosition returns null and the next line throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
