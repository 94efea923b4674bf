/*
 * Dialog that hosts an InsertAfterFragment for choosing a route point, in the EDIT, INSERT or
 * SEARCH mode chosen by its factory methods. The factories keep the mode, the optional after point
 * and the caller's listeners in plain fields rather than in fragment arguments. onCreateView
 * builds the child fragment with wrapper callbacks: a chosen point or a pick-on-map request is
 * forwarded to the caller's listener and then the dialog dismisses itself, while a close click
 * only dismisses. Phones get a full-screen style and tablets a plain untitled dialog.
 */
package com.DradeNor.activity.quickfile.root.insert.after;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterFragment;
import com.DradeNor.activity.quickfile.root.insert.dialog.InsertWaypointDialogFragment;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnPickPointOnMapListener;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener;
import com.DradeNor.utils.ScreenUtils;

import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;

public class InsertAfterWaypointDialogFragment extends DialogFragment {

    /**
     * The tag string is InsertWaypointDialogFragment's simple name, so any lookup by this TAG uses
     * that name.
     */
    public static final String TAG = InsertWaypointDialogFragment.class.getSimpleName();


    /**
     * Point the child fragment starts from; it may be null, as it is in every newSearch dialog.
     */
    public RoutePart mAfterPoint;

    public OnSelectPointListener mOnSelectPointListener;
    public OnPickPointOnMapListener mPickPointOnMapListener;
    public InsertAfterFragment.MODES mMode;


    public InsertAfterWaypointDialogFragment() {
    }


    /**
     * Everything is set on the new instance before it is returned, so it is in place when onCreate
     * and onCreateView run.
     */
    public static InsertAfterWaypointDialogFragment newInstance(final InsertAfterFragment.MODES mode,
                                                                @Nullable final RoutePart afterPoint,
                                                                @NonNull final OnSelectPointListener listener,
                                                                @NonNull final OnPickPointOnMapListener pickPointOnMapListener) {
        InsertAfterWaypointDialogFragment f = new InsertAfterWaypointDialogFragment();
        f.setOnInsertWaypointListener(listener);
        f.setOnPickPointOnMapListener(pickPointOnMapListener);

        f.setAfterPoint(afterPoint);
        f.mMode = mode;
        return f;
    }

    public static InsertAfterWaypointDialogFragment newInstanceEdit(@Nullable final RoutePart afterPoint,
                                                              @NonNull final OnSelectPointListener listener,
                                                              @NonNull final OnPickPointOnMapListener pickPointOnMapListener) {
        return newInstance(InsertAfterFragment.MODES.EDIT, afterPoint, listener, pickPointOnMapListener);
    }

    /**
     * The IRoutePoint is passed on where a RoutePart is expected, with the mode set to INSERT.
     */
    public static InsertAfterWaypointDialogFragment newInstanceInsert(@Nullable final IRoutePoint afterPoint,
                                                              @NonNull final OnSelectPointListener listener,
                                                              @NonNull final OnPickPointOnMapListener pickPointOnMapListener) {
        return newInstance(InsertAfterFragment.MODES.INSERT, afterPoint, listener, pickPointOnMapListener);
    }

    public static InsertAfterWaypointDialogFragment newSearch(@NonNull final OnSelectPointListener listener) {
        // Passes no after point and no pick-on-map listener, so mPickPointOnMapListener stays null
        // in SEARCH mode.
        return newInstance(InsertAfterFragment.MODES.SEARCH, null, listener, null);
    }



    private void setOnInsertWaypointListener(OnSelectPointListener listener) {
        this.mOnSelectPointListener = listener;
    }

    private void setOnPickPointOnMapListener(OnPickPointOnMapListener listener) {
        this.mPickPointOnMapListener = listener;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system, the dialog has none of the caller's listeners nor its point,
        // so it closes instead of showing.
        if (mOnSelectPointListener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
        // setStyle is applied in onCreate, before the dialog is built; phones use the full-screen
        // no-title theme, tablets the default theme with no title.
        if ( !ScreenUtils.isTablet(getContext()) )
            setStyle(STYLE_NORMAL, R.style.FullscreenDialogNoTitle);
        else
            setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Matches the dismissal in onCreate: with no listener, nothing is inflated.
        if (mOnSelectPointListener == null)
            return null;
        View v = inflater.inflate(R.layout.frg_dlg_insert_edit_point, container);

        // Each wrapper routes the child's callback through this dialog so that it can dismiss
        // itself after the caller's listener has run.
        Fragment frg = InsertAfterFragment.newInstanceInsertEditPoint(mMode, mAfterPoint, new InsertAfterFragment.OnCloseClickListener() {
            @Override
            public void onClose() {
                dismiss();
            }
        }, new OnSelectPointListener() {
            @Override
            public void onSelected(@NonNull IRoutePoint point) {
                actionItemClick(point);
            }
        }, new OnPickPointOnMapListener() {
            @Override
            public void onPickOnMap() {
                actionPickOnMap();
            }
        });

        // The child fragment manager ties the page to this dialog's lifecycle, and replace keeps a
        // single child in the holder.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frg_insert_after_holder, frg)
                .commit();

        return v;
    }

    /**
     * The caller's listener runs first, while the dialog is still shown, and only then does the
     * dialog close.
     */
    private void actionItemClick(IRoutePoint point) {
        mOnSelectPointListener.onSelected(point);
        dismiss();
    }


    private void actionPickOnMap() {
        mPickPointOnMapListener.onPickOnMap();
        dismiss();
    }

    public void setAfterPoint(RoutePart point) {
        mAfterPoint = point;
    }
}
