/*
 * Page of the point picker that searches cities. The factory sets the page, the selection listener
 * and the start location; createAdapter gives CityPickPointAdapterImpl and createPresenter gives
 * CityPickPointPresenter.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener;

public class CityPickPointFragment extends PickPointFragment {

    public static CityPickPointFragment newInstance(final InsertAfterPage page,
                                                    final OnSelectPointListener listener,
                                                    final Location location) {
        CityPickPointFragment f = new CityPickPointFragment();
        f.setPage(page);
        f.setOnSelectPointListener(listener);
        f.setFromLocation(location);
        return f;
    }

    @Override
    public BasePickPointAdapter createAdapter(final Context context,
                                               final PickPointPresenter presenter) {
        return new CityPickPointAdapterImpl(getContext(), presenter);
    }

    @Override
    public PickPointPresenter createPresenter(final PickPointView view,
                                               final Location location) {
        // The page comes from the factory's setPage, so it must be set before the presenter is
        // created.
        return new CityPickPointPresenter(view, getPage(), location);
    }

    @Override
    public void updateSearch(@NonNull final String textToSearch,
                             @NonNull final Location location) {
        // Forwards each search change; CityPickPointPresenter merges changes that arrive while an
        // earlier cancel round is still running.
        getPresenter().actionSearch(textToSearch, location);
    }
}
