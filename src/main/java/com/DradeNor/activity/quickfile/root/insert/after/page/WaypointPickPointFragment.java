/*
 * The waypoint version of the pick-point page. newInstance stores the page, the selection listener
 * and the start location through setters before the fragment is attached. The overridden factories
 * then pair a WaypointPickPointAdapterImpl with a WaypointPickPointPresenter, and updateSearch
 * forwards queries unchanged to that presenter.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener;

public class WaypointPickPointFragment extends PickPointFragment {
    public static WaypointPickPointFragment newInstance(InsertAfterPage page, OnSelectPointListener listener, Location fromLocation) {
        WaypointPickPointFragment frg = new WaypointPickPointFragment();
        frg.setPage(page);
        frg.setOnSelectPointListener(listener);
        frg.setFromLocation(fromLocation);
        return frg;
    }

    @Override
    public BasePickPointAdapter createAdapter(Context ctx, PickPointPresenter presenter) {
        return new WaypointPickPointAdapterImpl(getContext(), presenter);
    }

    @Override
    public PickPointPresenter createPresenter(PickPointView view, Location fromLocation) {
        // getPage() is only non-null here because newInstance calls setPage before the fragment's
        // onCreate invokes this factory.
        return new WaypointPickPointPresenter(view, getPage(), fromLocation);
    }

    @Override
    public void updateSearch(@NonNull String searchValue, @NonNull Location fromLocation) {
        // The presenter is created in onCreate, so this call requires onCreate to have already
        // run.
        getPresenter().actionSearch(searchValue, fromLocation);
    }
}
