/*
 * Finds nearby or matching waypoints of three kinds (user waypoints, regular waypoints and VRP
 * points) and posts them on the default EventBus as a SearchWaypointResultEvent. For an empty
 * query, getNearestWaypoints fills a two-degree box around the location with at most 33 user
 * waypoints and splits the remaining room of 100 evenly between the other two kinds. For a text
 * query, searchWaypoints pools the three searches. onRun then sorts any non-empty result by
 * distance and caps it at MAX_LIST_SIZE. The static helpers are also used by
 * SearchNearestMapObjectsJob.
 */
package com.DradeNor;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.quickfile.root.insert.after.page.SearchDistancePoint;
import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class SearchNearestWaypointsJob extends Job
{
   public static final String TAG = SearchNearestWaypointsJob.class.getSimpleName();
   public static final String SINGLE_INSTANCE_ID = SearchNearestWaypointsJob.class.getSimpleName();
   public static final double TWO_DEGREES_IN_RADIANS = Math.toRadians(2);
   public static final int MAX_LIST_SIZE = 100;
   /**
    * Per-kind cap applied to user waypoints in the box and passed as the row limit to the waypoint
    * and VRP text searches.
    */
   public static final int LIST_SIZE_LIMIT_FOR_EACH_TYPE = 33;


   public final String mSearch;
   public final Location mLocation;

   public SearchNearestWaypointsJob(String search, Location location)
   {
      super(new Params(5).addTags(TAG).groupBy(TAG).singleInstanceBy(SINGLE_INSTANCE_ID));
      mSearch = search;
      mLocation = location;
   }

   @NonNull
   public static List<SearchDistancePoint> getNearestWaypoints(double minLon, double maxLat, double maxLon, double minLat,
                                                        Location location)
   {
      //noinspection unchecked
      ArrayList<SearchDistancePoint> points = new ArrayList();

      List<SearchDistancePoint> userWaypoints = Db.getUserWaypointsSQL().getUserWaypointsInSectorByType
              (minLon, maxLat, maxLon, minLat);
      // Sorting before capping keeps the 33 closest user waypoints, not the first 33 the query
      // returned.
      userWaypoints = getSortedPoints(userWaypoints, location, LIST_SIZE_LIMIT_FOR_EACH_TYPE);
      points.addAll(userWaypoints);

      // The remaining room is split evenly between waypoints and VRP points
      int toFetch = (MAX_LIST_SIZE - userWaypoints.size()) / 2;

      // With 33 user waypoints, (100 - 33) / 2 is 33 by integer division, so the total is at most
      // 99; with 10 user waypoints each other kind gets 45, for at most 100.
      List<SearchDistancePoint> waypoints = Db.getWaypoints().getWaypointsInSectorByType(minLon, maxLat, maxLon,
              minLat, 1, Integer.MAX_VALUE);
      waypoints = getSortedPoints(waypoints, location, toFetch);
      points.addAll(waypoints);

      List<SearchDistancePoint> vrpPoints = Db.getVrpPoints().getVRPWaypointsInSectorByType(minLon, maxLat, maxLon,
              minLat, Integer.MAX_VALUE);
      vrpPoints = getSortedPoints(vrpPoints, location, toFetch);
      points.addAll(vrpPoints);

      return points;
   }

   /**
    * Writes each point's distance in meters from location and sorts the caller's list in place,
    * nearest first. A list longer than limit yields a subList view of its first limit entries; a
    * limit at or above the size returns the list itself.
    */
   @NonNull
   public static List<SearchDistancePoint> getSortedPoints(final List<SearchDistancePoint> points, Location location, int
           limit)
   {
      for (int i = 0; i < points.size(); i++)
      {
         SearchDistancePoint point = points.get(i);
         point.setDistanceTo(point.getLocation().distanceTo(location));
      }

      Collections.sort(points, new Comparator<SearchDistancePoint>()
      {
         @Override
         public int compare(SearchDistancePoint obj1, SearchDistancePoint obj2)
         {
            return Double.compare(obj1.getDistance(), obj2.getDistance());
         }
      });

      if (points.size() > limit)
      {
         return points.subList(0, limit);
      }

      return points;
   }

   @NonNull
   public static List<SearchDistancePoint> searchWaypoints(@NonNull String search)
   {
      if (TextUtils.isEmpty(search))
      {
         return new ArrayList<>();
      }

      // Only the waypoint and VRP searches receive the per-kind limit of 33; the user waypoint
      // search is called with the query alone, so the pooled list is bounded only by the final cap
      // in onRun.
      List<SearchDistancePoint> waypoints = new ArrayList<>();

      List<SearchDistancePoint> items = Db.getWaypoints().searchWaypoint(search, LIST_SIZE_LIMIT_FOR_EACH_TYPE);
      waypoints.addAll(items);

      items = Db.getUserWaypointsSQL().searchUserWaypoint(search);
      waypoints.addAll(items);

      items = Db.getVrpPoints().searchVrpPoints(search, LIST_SIZE_LIMIT_FOR_EACH_TYPE);
      waypoints.addAll(items);

      return waypoints;
   }

   @Override
   public void onAdded()
   {
      LogUtils.LOGD("Job", TAG + " Added");
   }

   @Override
   public void onRun() throws Throwable
   {
      LogUtils.LOGD("Job", TAG + " Run");

      List<SearchDistancePoint> items;

      // Only an empty or null query uses the location box; the box is two degrees each way, e.g.
      // longitude 8 to 12 and latitude 48 to 52 around 10, 50.
      if (TextUtils.isEmpty(mSearch))
      {
         double distance = Math.toRadians(mLocation.getLongitude()) - TWO_DEGREES_IN_RADIANS;
         final double minLon = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLatitude()) + TWO_DEGREES_IN_RADIANS;
         final double maxLat = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLongitude()) + TWO_DEGREES_IN_RADIANS;
         final double maxLon = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLatitude()) - TWO_DEGREES_IN_RADIANS;
         final double minLat = Math.toDegrees(distance);

         items = getNearestWaypoints(minLon, maxLat, maxLon, minLat, mLocation);
      }
      else
      {
         items = searchWaypoints(mSearch);
      }

      // The pooled lists are merged kind by kind, so this sort is what interleaves them by
      // distance and trims the result to 100.
      if (items.size() > 0)
      {
         if (isCancelled())
         {
            return;
         }

         items = getSortedPoints(items, mLocation, MAX_LIST_SIZE);
      }

      if (isCancelled())
      {
         return;
      }

      EventBus.getDefault().post(new SearchWaypointResultEvent(mSearch, items));
   }

   @Override
   public void onCancel(int cancelReason, @Nullable Throwable throwable)
   {
      LogUtils.LOGD("Job", TAG + " Cancel");
   }

   @Override
   public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount)
   {
      return null;
   }

   public static class SearchWaypointResultEvent
   {
      public final String mSearch;
      public final List<SearchDistancePoint> mResults;

      public SearchWaypointResultEvent(String search, List<SearchDistancePoint> results)
      {
         mSearch = search;
         mResults = results;
      }

      public List<SearchDistancePoint> getResults()
      {
         return mResults;
      }

      public String getSearch()
      {
         return mSearch;
      }
   }

}
