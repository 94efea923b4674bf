/*
 * A list page for picking a point, with a loading indicator and a message for when there is no
 * data. Subclasses supply the presenter and the adapter. onCreate builds the presenter from this
 * view and the stored start location, then builds the adapter around that presenter. Because of
 * this, setFromLocation, setPage and setOnSelectPointListener must be called before onCreate. The
 * presenter reports back through onFetchDataStarted, onFetchDataFinished and swapData, and onStart
 * and onStop forward the lifecycle to it.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener;

import java.util.List;

public abstract class PickPointFragment extends Fragment implements PickPointView<Object> {
    public BasePickPointAdapter mAdapter;
    public View mLoading;
    public View mNoDataMessage;
    /**
     * This is read only once, when onCreate passes it to createPresenter, so changing it later
     * does not reach a presenter that already exists.
     */
    public Location mFromLocation;
    public PickPointPresenter mPickPresenter;
    public OnSelectPointListener mOnSelectPointListener;
    public InsertAfterPage mPage;

    private void hideNoDataMessage() {
        mNoDataMessage.setVisibility(View.GONE);
    }

    private void showNoDataMessage() {
        mNoDataMessage.setVisibility(View.VISIBLE);
    }

    public abstract BasePickPointAdapter createAdapter(Context ctx, PickPointPresenter presenter);

    public abstract PickPointPresenter createPresenter(PickPointView view, Location fromLocation);

    public Location getLocation() {
        return mFromLocation;
    }

    public InsertAfterPage getPage() {
        return mPage;
    }

    public PickPointPresenter getPresenter() {
        return mPickPresenter;
    }

    @Override
    public boolean hasData() {
        // Returns false both before onCreate has built the adapter and when the adapter is empty.
        return mAdapter != null && mAdapter.getItemCount() > 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter has to exist first because createAdapter takes it. The listener is copied
        // into the adapter once, so a listener set after this point never reaches the adapter.
        mPickPresenter = createPresenter(this, mFromLocation);
        mAdapter = createAdapter(getContext(), mPickPresenter);
        mAdapter.setOnSelectItemListener(mOnSelectPointListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_pick_point_page, container, false);
        // mLoading and mNoDataMessage are only assigned here, so the loading callbacks and
        // swapData must not run before onCreateView.
        mLoading = view.findViewById(R.id.frg_pick_point_progressbar);
        mNoDataMessage = view.findViewById(R.id.frg_pick_point_no_data);

        RecyclerView recView = view.findViewById(R.id.frg_pick_point_page_recycler_view);
        recView.setLayoutManager(new LinearLayoutManager(getContext()));
        recView.setAdapter(mAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.line_divider_drk));
        recView.addItemDecoration(divider);

        // A retained instance keeps this object, including its presenter, adapter and
        // setter-supplied fields, across configuration changes instead of recreating it empty.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onFetchDataFinished() {
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onFetchDataStarted() {
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPickPresenter.onStart();
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the fragment's own stop runs, which is the reverse of
        // the order in onStart.
        mPickPresenter.onStop();
        super.onStop();
    }

    public void setFromLocation(Location location) {
        mFromLocation = location;
    }

    public void setOnSelectPointListener(OnSelectPointListener onSelectPointListener) {
        mOnSelectPointListener = onSelectPointListener;
    }

    public void setPage(InsertAfterPage page) {
        mPage = page;
    }

    @Override
    public void swapData(List<?> data) {
        // The adapter gets the list first, even when it is null, and only then does visibility
        // follow. A null or zero-size list shows the no-data message, and any other list hides it.
        mAdapter.swapData(data);
        if (data == null || data.size() == 0) {
            showNoDataMessage();
        } else {
            hideNoDataMessage();
        }
    }

    /**
     * Subclasses run a new search for the given text from the given location.
     */
    public abstract void updateSearch(@NonNull String searchValue, @NonNull Location fromLocation);
}
