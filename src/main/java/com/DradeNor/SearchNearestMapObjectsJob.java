/*
 * Finds the nearest mix of waypoints, airports and cities to a location and posts the combined
 * list on the default EventBus. It reuses the static query helpers of the three single-kind search
 * jobs. Queries under two characters use a two-degree box around mLocation; longer ones run the
 * text search of each kind. Either way the merged list is sorted by distance from mLocation and
 * cut to LIST_SIZE_LIMIT before onRun sees it. Cancellation is checked after the search, after the
 * distance pass and before posting.
 */
package com.DradeNor;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.quickfile.root.insert.after.page.SearchDistancePoint;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class SearchNearestMapObjectsJob extends Job
{
   public static final String TAG = SearchNearestMapObjectsJob.class.getSimpleName();
   public static final String SINGLE_INSTANCE_ID = SearchNearestMapObjectsJob.class.getSimpleName();
   public static final int LIST_SIZE_LIMIT = 100;
   public static final double TWO_DEGREES_IN_RADIANS = Math.toRadians(2);

   public final byte mTag;
   public final String mSearch;
   public final Location mLocation;

   public SearchNearestMapObjectsJob(String search, Location location)
   {
      this((byte) 0, search, location);
   }

   public SearchNearestMapObjectsJob(byte tag, String search, Location location)
   {
      super(new Params(5).addTags(TAG).groupBy(TAG).singleInstanceBy(SINGLE_INSTANCE_ID));
      mTag = tag;
      mSearch = search;
      mLocation = location;
   }

   /**
    * Each helper returns its own kind bounded by its own rules: waypoints up to 100 in total,
    * airports and cities uncapped. The concatenation can therefore exceed the limit before the
    * final sort trims it to the 100 nearest overall.
    */
   @NonNull
   private List<SearchDistancePoint> getNearestPoints(double minLon, double maxLat, double maxLon, double minLat,
                                                      Location location)
   {
      List<SearchDistancePoint> points = new ArrayList<>();

      points.addAll(SearchNearestWaypointsJob.getNearestWaypoints(minLon, maxLat, maxLon, minLat, location));
      points.addAll(SearchNearestAirportsJob.getNearestPoints(minLon, maxLat, maxLon, minLat));
      points.addAll(SearchNearestCitiesJob.getNearestCities(minLon, maxLat, maxLon, minLat));

      return getSortedPoints(points, mLocation, LIST_SIZE_LIMIT);
   }

   /**
    * Same in-place sort as the single-kind jobs: distances in meters from location are written
    * onto the points and the list is ordered nearest first. A list longer than limit yields a
    * subList view of its first limit entries; 230 merged points with limit 100 leave the 100
    * closest.
    */
   private List<SearchDistancePoint> getSortedPoints(List<SearchDistancePoint> points, Location location, int limit)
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

   /**
    * Matches of all three kinds are pooled before ranking, so a close city can push a distant
    * airport out of the 100 kept.
    */
   @NonNull
   private List<SearchDistancePoint> searchNearestPoints(String search)
   {
      List<SearchDistancePoint> points = new ArrayList<>();

      points.addAll(SearchNearestWaypointsJob.searchWaypoints(search));
      points.addAll(SearchNearestAirportsJob.searchAirport(search));
      points.addAll(SearchNearestCitiesJob.searchCity(search));

      return getSortedPoints(points, mLocation, LIST_SIZE_LIMIT);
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

      // A search of fewer than two characters is treated as no search: the box runs from two
      // degrees below to two degrees above the location on each axis, e.g. latitude 48 to 52 and
      // longitude 8 to 12 for a location at 50, 10.
      if (mSearch.length() < 2)
      {
         double distance = Math.toRadians(mLocation.getLongitude()) - TWO_DEGREES_IN_RADIANS;
         final double minLon = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLatitude()) + TWO_DEGREES_IN_RADIANS;
         final double maxLat = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLongitude()) + TWO_DEGREES_IN_RADIANS;
         final double maxLon = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLatitude()) - TWO_DEGREES_IN_RADIANS;
         final double minLat = Math.toDegrees(distance);

         items = getNearestPoints(minLon, maxLat, maxLon, minLat, mLocation);
      }
      else
      {
         items = searchNearestPoints(mSearch);
      }

      if (isCancelled())
      {
         return;
      }

      if (mLocation != null && items.size() > 0)
      {
         //TODO: is this really needed?
         for (SearchDistancePoint point : items)
         {
            point.setDistanceTo(point.getLocation().distanceTo(mLocation));
         }

         if (isCancelled())
         {
            return;
         }
      }

      if (isCancelled())
      {
         return;
      }

      // The event holds the query and the sorted, capped list; it is the map-objects counterpart
      // of the per-kind result events.
      EventBus.getDefault().post(new SearchResultEvent(mSearch, items));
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

   public static class SearchResultEvent
   {
      public final String mSearch;
      public final List<SearchDistancePoint> mResults;

      public SearchResultEvent(String search, List<SearchDistancePoint> results)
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
