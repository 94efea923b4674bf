/*
 * Drives the airport screens under Robolectric: search, details, plate download and opening a
 * plate, plus the NOTAM list. Activities are not launched for real. started drains the intents
 * that a parent activity queued, and the test builds the matching activity from that intent by
 * hand, so each build must follow the click that queued it. MainScreen.await polls conditions that
 * background work fills in. AirportsScreen supplies rows, page fragments and the download runner.
 */
package com.DradeNor.activity.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.airport.details.AirportDetailsActivity;
import com.DradeNor.activity.airport.details.AirportDetailsFragment;
import com.DradeNor.activity.airport.details.notam.AirportNotamsFragment;
import com.DradeNor.activity.airport.details.page.AirportDetailsPage;
import com.DradeNor.activity.airport.details.page.AirportDetailsPageFragment;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.AirportsPageFragment;
import com.DradeNor.activity.airport.search.AirportSearchActivity;
import com.DradeNor.activity.airport.search.page.AirportsSearchPageFragment;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.model.airports.DocumentStateUtil;
import com.radaee.reader.PDFViewActRR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** An airport found by search opens its details, whose plates download and open in the PDF viewer; its NOTAMs are listed. */
@RunWith(RobolectricTestRunner.class)
public class AirportDetailsTest {

    /**
     * Takes started intents in order and drops those for other classes until one targets the given
     * type. Skipped intents are gone for later calls, and it throws once the queue is empty.
     */
    private static Intent started(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /**
     * Finds the details fragment by its TAG and scans its child fragments for the requested type.
     * A null page accepts the first fragment of that type; otherwise the child is cast to
     * AirportDetailsPageFragment and its mPage must match.
     */
    private static <T extends Fragment> T page(AirportDetailsActivity details, Class<T> type, AirportDetailsPage page) {
        AirportDetailsFragment f = (AirportDetailsFragment) details.getSupportFragmentManager().findFragmentByTag(AirportDetailsFragment.TAG);
        for (Fragment p : f.getChildFragmentManager().getFragments())
            if (type.isInstance(p) && (page == null || ((AirportDetailsPageFragment) p).mPage == page)) return type.cast(p);
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void searchedAirportPlatesOpenInTheViewer() throws Exception {
        MainActivity main = MainScreen.start("2030");
        AirportsScreen screen = new AirportsScreen(main);
        // The search menu item only queues an AirportSearchActivity intent; the activity is built
        // from that intent on the next line.
        shadowOf(main).clickMenuItem(R.id.menu_general_action_search);
        AirportSearchActivity search = Robolectric.buildActivity(AirportSearchActivity.class, started(main, AirportSearchActivity.class)).setup().get();
        search.mSearchEdit.setText("GATW");
        // Picks the All page among the search fragment's children; the cast in the filter treats
        // every child as an AirportsSearchPageFragment.
        AirportsSearchPageFragment all = (AirportsSearchPageFragment) search.mFragment.getChildFragmentManager().getFragments().stream()
                .filter(f -> ((AirportsSearchPageFragment) f).mPage == AirportsPage.PAGE_ALL).findFirst().get();
        AirportsScreen.row(all, "EGKK").performClick();
        // Choosing a result finishes the search activity, and the details intent is queued on it.
        assertTrue(search.isFinishing());

        AirportDetailsActivity details = Robolectric.buildActivity(AirportDetailsActivity.class, started(search, AirportDetailsActivity.class)).setup().get();
        // The download icon on the details screen; runDownloads then carries out the queued
        // download.
        details.findViewById(R.id.item_airports_list_item_airport_download_icon).performClick();
        screen.runDownloads();
        AirportDetailsPageFragment plates = page(details, AirportDetailsPageFragment.class, AirportDetailsPage.PAGE_ALL);
        // Polls until at least two plates are listed and the first is downloaded, since the list
        // fills in from background work.
        assertTrue(MainScreen.await(() -> plates.mAdapter.getItemCount() >= 2 && plates.mAdapter.mData.get(0).getDocumentState() == DocumentStateUtil.STATE_DOWNLOADED));
        String name = plates.mAdapter.mData.get(0).getDisplayName();
        View row = AirportsScreen.row(plates.mRecyclerView, 0);
        // Row 0 of the RecyclerView must show the first adapter item's display name.
        assertEquals(name, row.<TextView>findViewById(R.id.item_airports_details_name).getText().toString());
        row.performClick();
        Intent viewer = started(details, PDFViewActRR.class);
        // The viewer receives the plate's local path as an extra; a non-empty file shows that the
        // download wrote data.
        assertTrue(new File(viewer.getStringExtra("PDF_FILE_PATH")).length() > 0);
    }

    @Test
    public void notamsOfTheAirportAreListed() throws Exception {
        AirportsScreen screen = new AirportsScreen(MainScreen.start());
        AirportsPageFragment all = screen.page(AirportsPage.PAGE_ALL);
        // The country row is expanded first so that its airport rows exist.
        AirportsScreen.row(all, "United Kingdom").performClick();
        AirportsScreen.row(all, "EGLL").performClick();
        AirportDetailsActivity details = Robolectric.buildActivity(AirportDetailsActivity.class, started(screen.main, AirportDetailsActivity.class)).setup().get();
        AirportNotamsFragment notams = page(details, AirportNotamsFragment.class, null);
        // Polls for the two NOTAMs, then checks the id shown in the first row.
        assertTrue(MainScreen.await(() -> notams.mAdapter.getItemCount() == 2));
        assertEquals("NOTAM A1234/24", AirportsScreen.row(notams.mRecyclerView, 0).<TextView>findViewById(R.id.item_notam_id).getText().toString());
    }
}
