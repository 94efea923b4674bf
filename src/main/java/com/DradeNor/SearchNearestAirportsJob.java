/*
 * Finds airports for a query and posts them on the default EventBus. Queries shorter than two
 * characters search a box around the current location; longer ones run a text search. Results are
 * distance-sorted nearest first and cut to 100 when a location is present. The static helpers
 * getNearestPoints, getSortedPoints and searchAirport are also called by
 * SearchNearestMapObjectsJob to merge airports with other point kinds. Cancellation is checked
 * before sorting and before posting.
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

public class SearchNearestAirportsJob extends Job
{
   public static final String TAG = SearchNearestAirportsJob.class.getSimpleName();
   public static final String SINGLE_INSTANCE_ID = SearchNearestAirportsJob.class.getSimpleName();
   public static final int LIST_SIZE_LIMIT = 100;
   public static final double TWO_DEGREES_IN_RADIANS = Math.toRadians(2);


   public final String mSearch;
   public final Location mLocation;

   public SearchNearestAirportsJob(String search, Location location)
   {
      super(new Params(5).addTags(TAG).groupBy(TAG).singleInstanceBy(SINGLE_INSTANCE_ID));
      mSearch = search;
      mLocation = location;
   }

   @NonNull
   public static List<SearchDistancePoint> getNearestPoints(double minLon, double maxLat, double maxLon, double minLat)
   {
      return Db.getAirports().getAirportsInSectorByType(minLon, maxLat, maxLon, minLat, 3);
   }

   /**
    * Works in place: each point gets its distance in meters from location, the caller's list is
    * sorted nearest first, and a list longer than limit yields a subList view of its first limit
    * entries. For example, 150 points with limit 100 give the nearest 100, backed by the same
    * list.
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
   public static ArrayList<SearchDistancePoint> searchAirport(@NonNull String search)
   {
      // An empty query returns a new empty list without touching the database.
      if (TextUtils.isEmpty(search))
      {
         return new ArrayList<>();
      }

      return Db.getAirports().searchAirports(search);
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

      // Both an empty and a one-character query take the location branch; two or more characters
      // go to the text search.
      if (mSearch.length() < 2)
      {
         // The box spans two degrees each way; converting to radians and back leaves plain degree
         // arithmetic, so a location at latitude 50, longitude 10 gives minLon 8, maxLat 52,
         // maxLon 12, minLat 48. Near the poles or the 180th meridian the bounds can fall outside
         // ±90 or ±180.
         double distance = Math.toRadians(mLocation.getLongitude()) - TWO_DEGREES_IN_RADIANS;
         final double minLon = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLatitude()) + TWO_DEGREES_IN_RADIANS;
         final double maxLat = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLongitude()) + TWO_DEGREES_IN_RADIANS;
         final double maxLon = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLatitude()) - TWO_DEGREES_IN_RADIANS;
         final double minLat = Math.toDegrees(distance);

         items = getNearestPoints(minLon, maxLat, maxLon, minLat);
      }
      else
      {
         items = searchAirport(mSearch);
      }

      if (mLocation != null && items.size() > 0)
      {
         if (isCancelled())
         {
            return;
         }

         items = getSortedPoints(items, mLocation, LIST_SIZE_LIMIT);
      }

      if (isCancelled())
      {
         return;
      }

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
