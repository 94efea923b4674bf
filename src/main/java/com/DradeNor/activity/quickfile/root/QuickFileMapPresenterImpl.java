/*
 * Turns map taps and dialog choices into edits of the shared QuickFileModel route and the
 * PlanDraft departure and destination. A tap on a route object (onActionClick or onSelectPoint) is
 * resolved into mTappedPoint and mTappedRoutePart, then opens the point-actions dialog for points
 * already on the route or the new-point dialog otherwise; a tap on the empty map first snaps to a
 * known point or builds a coordinate point. Most actions copy mTappedPoint into mPrevTappedPoint
 * and then clear it, which lets a repeated map tap on the same point be ignored. Move, pick and
 * edit-on-map modes go to a RouteEditorPresenter that shares the view, and EventBus events arrive
 * only between subscribeOnEvents and unSubscribeFromEvents.
 */
package com.DradeNor.activity.quickfile.root;

import lorrevio.App;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.JobManagerRR;

import com.DradeNor.SearchAirportsJob;
import com.DradeNor.activity.quickfile.FlightRule;
import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.activity.quickfile.QuickFileModel;
import com.DradeNor.activity.quickfile.event.EventUpdateAircraftIcon;
import com.DradeNor.activity.quickfile.root.insert.ClosestLegUtil;
import com.DradeNor.activity.quickfile.root.insert.dialog.DisplayListUtil;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnInsertWaypointListener;
import com.DradeNor.activity.quickfile.root.insert.model.RoutePointItem;
import com.DradeNor.activity.quickfile.root.route.editor.RouteEditorPresenter;
import com.DradeNor.activity.quickfile.root.route.editor.RouteEditorPresenterImpl;
import com.DradeNor.activity.quickfile.root.route.editor.edit.EditPointPresenterImpl;
import com.DradeNor.activity.quickfile.root.route.editor.insert.InsertAfterPointPresenterImpl;
import com.DradeNor.activity.quickfile.root.route.editor.instruction.SpeedAltitudePresenter;
import com.DradeNor.activity.quickfile.root.route.editor.stay.StayPresenterImpl;
import com.DradeNor.activity.quickfile.vre.VrePresenterImpl;
import com.DradeNor.activity.quickfile.vre.dialogs.SimpleVREBaseDialogActionListener;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.map.features.route.MapObjectConverter;
import com.DradeNor.map.features.route.events.EventDrawRoute;
import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import screens.charts.SearchApWpAwCtJob;

import unnamed.PointAttributes;
import unnamed.AirportPart;
import unnamed.DefaultPointInstructions;
import org.greenrobot.eventbus.EventBus;
import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;
import unnamed.StayPart;
import org.greenrobot.eventbus.Subscribe;

import utils.LogUtils;

public class QuickFileMapPresenterImpl implements QuickFileMapPresenter {

    public static final String TAG = QuickFileMapPresenterImpl.class.getSimpleName();

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructed the presenter; the point dialogs and aircraft icon updates are posted through
     * it.
     */
    public final Handler mUIHandler;
    /**
     * Point of the last finished tap action; onActionClickOnMap compares the new point against it,
     * so a tap that resolves to the same point does not reopen the dialog.
     */
    public RoutePart mPrevTappedPoint = null;
    /**
     * Point currently being acted on; set by the tap handlers, read by the dialog helpers, and
     * copied to mPrevTappedPoint and set to null by the add, insert, stay, delete, move, ADEP and
     * ADES actions and by dialog dismissal.
     */
    public IRoutePoint mTappedPoint = null;
    /**
     * Route entry that holds the tapped point: the model's own element or the StayPart wrapping
     * it. It is passed to the tap dialog and the edit event, and it is not reset when mTappedPoint
     * is, so it can keep a value from an earlier tap.
     */
    public RoutePart mTappedRoutePart;

    /**
     * Location of the tap on map or of the tapped point
     */
    public Location mTappedLocation = null;
    /**
     * True from the moment the route editor consumes a tap until a runnable posted right after it
     * runs; the cancel actions reset it, and moveHandled and setMoveHandled expose it.
     */
    public boolean mActionHandled = false;

    public final QuickFileMapView mView;
    public final ExecutorService mMapExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Read in onActionClickOnMap under KEY_FILE_CUSTOM_WAYPOINTS_AS to choose between snapping a
     * tap to a known point and creating a raw coordinate point.
     */
    public final Preferences preferences = SharedPreferencesManager.getInstance(App.getAppContext())
            .getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID);

    public final RouteEditorPresenter mRouteEditorPresenter;

    /**
     * Must run on a thread that has a Looper, because the no-argument Handler constructor needs
     * one; the route editor gets the same view so its modes act on this screen.
     */
    public QuickFileMapPresenterImpl(@NonNull QuickFileMapView view) {
        mRouteEditorPresenter = new RouteEditorPresenterImpl(view);
        mUIHandler = new Handler();
        mView = view;
    }

    @Override
    public void onActionClick(final MapObjectInfo mapObjectInfo) {
        // When hideTooltip returns true the tap ends here and no point is resolved.
        if (mView.hideTooltip()) {
            return;
        }

        // A plain point is looked up in the model to find its own list element; a StayPart
        // supplies both its inner point and itself as the entry. Any other result leaves both
        // fields as they were, possibly holding an earlier point.
        RoutePart routePart = MapObjectConverter.convertToRoutePart(mapObjectInfo);
        if (routePart instanceof IRoutePoint) {
            mTappedPoint = (IRoutePoint) routePart;

            final int position = QuickFileModel.getInstance().findPointIndex(mTappedPoint);
            final List<RoutePart> points = QuickFileModel.getInstance().getRoutePoints();
            // An index of -1 means the point is not on the route; the size check keeps get()
            // inside the list.
            if (position > -1 && points.size() > position) {
                mTappedRoutePart = points.get(position);
            }
        } else if (routePart instanceof StayPart) {
            mTappedPoint = ((StayPart) routePart).getRoutePoint();
            mTappedRoutePart = routePart;
        }

        if (mTappedPoint == null) {
            LogUtils.LOGD(TAG, "TappedPoint is null. nothing to do");
            return;
        }

        // Only objects flagged as on-route that the model still contains get the actions dialog
        // (delete, move, edit, stay and so on); everything else is offered as a new point.
        if (mapObjectInfo.getOnRoute() && QuickFileModel.getInstance().hasPoint(mTappedPoint)) {
            showDeletePointDialog();
        } else {
            showAppPointDialog();
        }

    }


    /**
     * Resolves the part as onActionClick does, but the hideTooltip result is ignored and no
     * on-route flag is involved: membership in the model alone picks the dialog.
     */
    @Override
    public void onSelectPoint(RoutePart routePart) {

        mView.hideTooltip();

        if (routePart instanceof IRoutePoint) {
            mTappedPoint = (IRoutePoint) routePart;

            final int position = QuickFileModel.getInstance().findPointIndex(mTappedPoint);
            final List<RoutePart> points = QuickFileModel.getInstance().getRoutePoints();
            if (position > -1 && points.size() > position) {
                mTappedRoutePart = points.get(position);
            }
        } else if (routePart instanceof StayPart) {
            mTappedPoint = ((StayPart) routePart).getRoutePoint();
            mTappedRoutePart = routePart;
        }

        if (mTappedPoint == null) {
            LogUtils.LOGD(TAG, "TappedPoint is null. nothing to do");
            return;
        }

        if (QuickFileModel.getInstance().hasPoint(mTappedPoint)) {
            showDeletePointDialog();
        } else {
            showAppPointDialog();
        }


    }


    @Override
    public void onActionClickOnMap(final Location location) {
        if (mView.hideTooltip()) {
            return;
        }

        // save location
        mTappedLocation = location;

        // find route part
        if (preferences.getInt("KEY_FILE_CUSTOM_WAYPOINTS_AS", 0) == 0) {
            // Preference value 0, which is also the default, snaps to the nearest known point and
            // can yield null; any other value makes a coordinate point at the exact tap location.
            mTappedPoint = SnapToNearestPoint.Companion.getNearestPoint(location);
        } else {
            mTappedPoint = CoordinateRoutePartCreator.Companion.createCoordinate(location);
        }
        QuickFileModel.getInstance().findPointIndex(mTappedPoint);
        // A null snap result is ignored, and a tap resolving to the point of the last finished
        // action does not reopen the dialog.
        if (mTappedPoint != null && !mTappedPoint.equals(mPrevTappedPoint)) {
            showAppPointDialog();
        }
    }

    @Override
    public void onActionDialogDismiss() {
        // Remembering the dismissed point makes an immediate repeat tap on it a no-op in
        // onActionClickOnMap.
        mPrevTappedPoint = mTappedPoint;
        mTappedPoint = null;
    }

    @Override
    public void onActionInsertPoint(final IRoutePoint routePoint) {
        mPrevTappedPoint = mTappedPoint;
        mTappedPoint = null;

        // Empty route: append the point; otherwise let the user pick the insert position,
        // suggesting the nearest route leg or else the first waypoint
        if (QuickFileModel.getInstance().isRouteResultEmpty()) {
            onActionAddPoint(routePoint);
        } else {
            final IRoutePoint adep = PlanDraft.getInstance().getADEP();
            // Without a departure in the draft, an AirportPart labelled DEPARTURE at the new
            // point's own location becomes the first display entry, so the list always starts with
            // a departure row.
            final List<RoutePart> displayList = getDisplayList((adep == null) ?
                    new AirportPart("", 0, 0, true, "DEPARTURE",
                            routePoint.getLocation(), new DefaultPointInstructions(), new PointAttributes(), null) : adep);

            // The suggestion list is the display list plus ADES when set, then the new point last;
            // for ADEP, WP1, WP2 and ADES it holds five entries. Only this list feeds the
            // suggested position.
            final List<RoutePart> suggestionList = getSuggestionList(displayList);
            suggestionList.add(routePoint);
            final RoutePointItem suggested = getSuggestedPoint(routePoint, suggestionList);

            mView.showInsertWaypointDialog(routePoint, suggested, DisplayListUtil.prepareList(routePoint, displayList), new OnInsertWaypointListener() {
                @Override
                public void onInsertWaypoint(int index, RoutePart fromPoint, RoutePart toPoint) {
                    // The model inserts toPoint at the index the user chose in the dialog.
                    QuickFileModel.getInstance().insertPoint(index, toPoint);
                }
            });
        }
    }

    /**
     * Returns the departure followed by the model's route parts, so each entry sits one index
     * higher here than in the model's list.
     */
    private List<RoutePart> getDisplayList(final IRoutePoint adep) {
        final List<RoutePart> displayList = new ArrayList<>();

        // Add departure
        displayList.add(adep);

        // Add waypoints
        displayList.addAll(QuickFileModel.getInstance().getRoutePoints());

        return displayList;
    }

    /**
     * Copies the display list and appends ADES when the draft has one; the list passed in is not
     * changed.
     */
    private List<RoutePart> getSuggestionList(final List<RoutePart> displayList) {
        final List<RoutePart> suggestionList = new ArrayList<>();
        suggestionList.addAll(displayList);
        final IRoutePoint ades = PlanDraft.getInstance().getADES();
        if (ades != null) {
            suggestionList.add(ades);
        }
        return suggestionList;
    }

    /**
     * Asks ClosestLegUtil for the point and index of the nearest leg, and falls back to the first
     * point in the list when that yields no point.
     */
    private RoutePointItem getSuggestedPoint(IRoutePoint routePoint, final List<RoutePart> points) {
        Pair<IRoutePoint, Integer> closest = ClosestLegUtil.INSTANCE.getClosestLegPoint(routePoint, points);
        if (closest == null || closest.first == null) {
            // With the lists built in onActionInsertPoint the fallback returns index 0, since
            // their first entry is the departure, which is an IRoutePoint.
            closest = getFirstWaypointFromTheRoute(points);
        }

        return DisplayListUtil.prepareItem(routePoint, closest.second, closest.first);
    }

    /**
     * Returns the first entry that is a point, or the inner point of a stay, paired with its
     * index; null when the list holds neither.
     */
    private Pair<IRoutePoint, Integer> getFirstWaypointFromTheRoute(final List<RoutePart> points) {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) instanceof IRoutePoint) {
                return new Pair<>((IRoutePoint) points.get(i), i);
            }
            if (points.get(i) instanceof StayPart) {
                return new Pair<>(((StayPart) points.get(i)).getRoutePoint(), i);
            }
        }
        return null;
    }

    @Override
    public void onActionAddPoint(@NonNull IRoutePoint routePoint) {
        mPrevTappedPoint = mTappedPoint;
        mTappedPoint = null;
        if (!QuickFileModel.getInstance().isLastPoint(routePoint)) {
            QuickFileModel.getInstance().addPoint(routePoint);
        }
    }

    @Override
    public void onActionAddStayPoint(@NonNull final IRoutePoint stayTappedPoint,
                                     @NonNull final String comment,
                                     @NonNull final String formName) {
        mPrevTappedPoint = mTappedPoint;
        mTappedPoint = null;

        // The reason form name is recorded through StayModeUtils before the stay is added to the
        // model.
        new StayModeUtils().addStayReason(formName);

        QuickFileModel.getInstance().addStay(stayTappedPoint, comment, formName);
    }

    /**
     * Called when point is being deleted
     */
    private void deleteWaypoint(final RoutePart routePart) {
        mPrevTappedPoint = mTappedPoint;
        mTappedPoint = null;
        QuickFileModel.getInstance().deleteRoutePart(routePart);
    }

    /**
     * Move cancelled
     */
    @Override
    public boolean onActionCancelMove() {
        // Clearing the consumed-tap flag on leaving a mode lets the next tap go through normal
        // handling; the two cancel methods below do the same.
        mActionHandled = false;
        return mRouteEditorPresenter.actionCancelMove();
    }

    @Override
    public void onActionCancelEditOnMap() {
        mActionHandled = false;
        mRouteEditorPresenter.actionCancelEditOnMap();
    }

    @Override
    public void onActionCancelPickOnMap() {
        mActionHandled = false;
        mRouteEditorPresenter.actionCancelPickOnMap();
    }

    @Override
    public void unSubscribeFromEvents() {
        EventBus.getDefault().unregister(this);
        // The route editor is stopped and started together with this presenter's EventBus
        // subscription.
        mRouteEditorPresenter.onStop();
    }

    @Override
    public void subscribeOnEvents() {
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mRouteEditorPresenter.onStart();
    }

    @Override
    public void detachMapView() {
        // After shutdown the executor rejects new tasks.
        mMapExecutorService.shutdown();
    }

    private void showAppPointDialog() {
        // Nothing opens while another dialog is showing or when no point is selected.
        if (!mView.isDialogShowing() && mTappedPoint != null) {
            IRoutePoint noIcaoAirport = null;
            // For points of type 500 the original object is cast to Airport.
            if (500 == mTappedPoint.getType()) {
                Airport airport = (Airport) mTappedPoint.getOriginal();
                // An airport with a non-blank ICAO code and a FileZ value other than "1" is kept
                // as the selected point. Otherwise it is held as noIcaoAirport, the selection
                // moves to the nearest snapped point, and both are passed to the new-point dialog.
                if (!TextUtils.isEmpty(airport.getIcao().trim())
                        && !(airport.getFileZ().trim().equals("1"))) {
                    noIcaoAirport = null;
                } else {
                    noIcaoAirport = mTappedPoint;
                    // NOTE: change point to the nearest point
                    mTappedPoint = SnapToNearestPoint.Companion.getNearestPoint(mTappedPoint.getLocation());
                }
            }

            // Copies the point's location, so later changes to mTappedLocation do not alter the
            // point's own Location.
            mTappedLocation = new Location(mTappedPoint.getLocation());

            // When the route editor takes the tap, the point is retired, mActionHandled stays true
            // until the posted runnable runs on a later pass of this thread's looper, and no
            // dialog opens.
            if (mRouteEditorPresenter.onHandleClick(mTappedPoint)) {
                mPrevTappedPoint = mTappedPoint;
                mTappedPoint = null;
                mActionHandled = true;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mActionHandled = false;
                    }
                });
                return;
            }



            // Captured in a final local for the runnable; mTappedPoint and mTappedLocation, by
            // contrast, are read only when the runnable runs, so a change in between is what the
            // dialog receives.
            final IRoutePoint finalNoICAOAirport = noIcaoAirport;

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Flight rule V gets showNewPointDialog; every other rule gets the IFR
                    // variant, and the tap-on-point dialog below is chosen the same way.
                    if (QuickFileModel.getInstance().getFlightRule() == FlightRule.V) {
                        mView.showNewPointDialog(mTappedPoint, mTappedLocation, finalNoICAOAirport);
                    } else {
                        mView.showNewPointIFRDialog(mTappedPoint, mTappedLocation, finalNoICAOAirport);
                    }
                }
            });
        }
    }

    @Override
    public void onActionSetADEP(Location location) {
        mPrevTappedPoint = mTappedPoint;
        mTappedPoint = null;

        // An airport within the snap radius of the location becomes ADEP by its key; with none
        // found, ADEP is set from the raw location.
        final Airport airport = Db.getAirports().getAirportSnapToRadius(location);
        if (airport != null) {
            QuickFileModel.getInstance().setAdepByAirportPK(airport.getId());
        } else {
            QuickFileModel.getInstance().setAdepByLocation(location);
        }
    }

    @Override
    public void onActionSetADES(Location location) {
        mPrevTappedPoint = mTappedPoint;
        mTappedPoint = null;

        // Same airport-first lookup as onActionSetADEP, applied to the destination.
        final Airport airport = Db.getAirports().getAirportSnapToRadius(location);
        if (airport != null) {
            QuickFileModel.getInstance().setAdesByAirportPK(airport.getId());
        } else {
            QuickFileModel.getInstance().setAdesByLocation(location);
        }
    }

    private void showDeletePointDialog() {
        if (!mView.isDialogShowing() && mTappedPoint != null) {
            // Turns dialog choices into model changes or EventBus events for the sub-presenters;
            // delete acts on any part, edit-stay requires the selected part to be a StayPart, and
            // the other branches act only on an IRoutePoint.
            final SimpleVREBaseDialogActionListener listener = new SimpleVREBaseDialogActionListener() {
                @Override
                public void onActionDelete(@NonNull RoutePart part) {
                    deleteWaypoint(part);
                }

                @Override
                public void onActionInsert(@NonNull RoutePart part) {
                    if (part instanceof IRoutePoint) {
                        // The new point goes after the chosen part, so a part at index 2 leads to
                        // an insert at index 3.
                        int position = part.getRoutePartIndex() + 1;
                        EventBus.getDefault().post(new InsertAfterPointPresenterImpl
                                .EventShowInsertEditPointDialog(part, position));
                    }
                }

                @Override
                public void onActionMove(@NonNull RoutePart part) {
                    if (part instanceof IRoutePoint) {
                        showMoveWaypoint((IRoutePoint) part);
                    }
                }

                @Override
                public void onActionEdit(@NonNull RoutePart part) {
                    if (part instanceof IRoutePoint) {
                        int position = part.getRoutePartIndex();
                        // mTappedRoutePart is passed along with the point, so when a stay was
                        // tapped the edit event receives the StayPart that wraps the point.
                        EventBus.getDefault().post(new EditPointPresenterImpl.EventEditPointDialog(part, mTappedRoutePart, position));
                    }
                }

                @Override
                public void onActionAddStay(@Nullable final RoutePart part) {
                    if (part instanceof IRoutePoint) {
                        // A new stay is requested with no stay part, whereas onActionEditStay
                        // passes the selected StayPart.
                        EventBus.getDefault().post(new StayPresenterImpl.EventStayPointDialog((IRoutePoint) part, null));
                    }
                }

                @Override
                public void onActionEditStay(@Nullable final RoutePart routePart, @NonNull RoutePart selectedPart) {
                    if (selectedPart instanceof StayPart) {
                        EventBus.getDefault().post(new StayPresenterImpl.EventStayPointDialog((IRoutePoint) routePart, selectedPart));
                    }
                }

                @Override
                public void onActionDirectTo(RoutePart part) {
                    if (part instanceof IRoutePoint) {
                        EventBus.getDefault().post(new VrePresenterImpl.DrawDirectToEvent(part));
                    }
                }

                @Override
                public void onActionSpeedAltitudeChange(@NonNull final RoutePart part) {
                    if (part instanceof IRoutePoint) {
                        EventBus.getDefault().post(new SpeedAltitudePresenter.EventSpeedAltitudeChange((IRoutePoint) part));
                    }
                }

            };

            if (QuickFileModel.getInstance().getFlightRule() == FlightRule.V) {
                mView.showTapOnPointDialog(mTappedPoint, mTappedRoutePart, listener);
            } else {
                mView.showTapOnPointIFRDialog(mTappedPoint, mTappedRoutePart, listener);
            }

        }
    }

    private void showMoveWaypoint(final IRoutePoint point) {
        mPrevTappedPoint = mTappedPoint;
        mTappedPoint = null;

        // The tapped point is retired before the editor enters move mode, so no point stays
        // selected for the dialogs.
        mRouteEditorPresenter.actionEnterMovePointMode(point);
    }

    @Subscribe
    public void onEvent(EventUpdateAircraftIcon event) {
        // A plain @Subscribe method runs on the thread that posted the event, so the icon update
        // is handed to the presenter's handler.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.onUpdateAircraftIcon();
            }
        });
    }

    /**
     * This handler and the three below forward editor events to the route editor on the posting
     * thread.
     */
    @Subscribe
    public void onEvent(RouteEditorPresenterImpl.EventPickPointOnMap event) {
        mRouteEditorPresenter.actionEnterPickPointOnMapMode(event.getPosition());
    }

    @Subscribe
    public void onEvent(RouteEditorPresenterImpl.EventEnterMoveMode event) {
        mRouteEditorPresenter.actionEnterMovePointMode(event.getRoutePoint());
    }

    @Subscribe
    public void onEvent(RouteEditorPresenterImpl.EventCancelMoveMode event) {
        mRouteEditorPresenter.actionCancelMove();
    }

    @Subscribe
    public void onEvent(RouteEditorPresenterImpl.EventEditPointOnMap event) {
        mRouteEditorPresenter.actionEnterEditPointOnMapMode(event.getOldPoint(), event.getOldPointParent(), event.getPosition());
    }

    @Subscribe
    public void onEvent(EventDrawRoute event) {
        // showFocusOnRoute receives true only when the event carries both ADEP and ADES; a null
        // event gives false.
        mView.showFocusOnRoute(event != null && event.getAdep() != null && event.getAdes() != null);
    }

    @Override
    public boolean moveHandled() {
        return mActionHandled;
    }

    @Override
    public void setMoveHandled(boolean actionHandled) {
        mActionHandled = actionHandled;
    }

    @Override
    public void onActionPerformLocationSearch(final Location location) {
        JobManagerRR.JobStatusListener listener = new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(JobStatus status) {
                // Any status other than UNKNOWN means the job manager knows a search with that
                // single-instance id, so jobs tagged SearchAirportsJob.TAG are cancelled; a new
                // SearchApWpAwCtJob for the location is queued in either case.
                if (status != JobStatus.UNKNOWN) {
                    // Cancel previous search
                    App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, SearchAirportsJob.TAG);
                }

                final SearchApWpAwCtJob job = new SearchApWpAwCtJob(location);
                App.getJobManager().addJobInBackground(job);
            }
        };

        App.getJobManager().getJobStatus(SearchApWpAwCtJob.SINGLE_INSTANCE_ID, listener);
    }

    @Override
    public void actionHideTooltip() {
        // Unlike onActionClick, the hideTooltip result is ignored here.
        mView.hideTooltip();
    }
}
