/*
 * Finds cities for a query and posts them on the default EventBus. A non-empty query runs a text
 * search; otherwise the job searches a box two degrees either side of the location. Any non-empty
 * result is distance-sorted against mLocation and capped at MAX_LIST_SIZE. getNearestCities,
 * getSortedPoints and searchCity are static so that SearchNearestMapObjectsJob can combine cities
 * with other points. A cancelled job stops before sorting or before posting and posts nothing.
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

public class SearchNearestCitiesJob extends Job
{
   public static final String TAG = SearchNearestCitiesJob.class.getSimpleName();
   public static final String SINGLE_INSTANCE_ID = SearchNearestCitiesJob.class.getSimpleName();
   public static final int MAX_LIST_SIZE = 100;
   public static final double TWO_DEGREES_IN_RADIANS = Math.toRadians(2);


   public final String mSearch;
   public final Location mLocation;

   public SearchNearestCitiesJob(String search, Location location)
   {
      super(new Params(5).addTags(TAG).groupBy(TAG).singleInstanceBy(SINGLE_INSTANCE_ID));
      mSearch = search;
      mLocation = location;
   }

   @NonNull
   public static List<SearchDistancePoint> getNearestCities(double minLon, double maxLat, double maxLon, double minLat)
   {
      // Returns whatever the cities table holds inside the given bounds; ordering and capping
      // happen later in getSortedPoints.
      return Db.getCities().getCitiesInSector(minLon, maxLat, maxLon, minLat);
   }

   /**
    * Sorts the given list in place by the distance in meters stored on each point. It returns
    * either that list or, if it is longer than limit, a subList view of its first limit entries;
    * with limit 100 and 40 points the same 40-element list comes back.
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
   public static List<SearchDistancePoint> searchCity(@NonNull String search)
   {
      if (TextUtils.isEmpty(search))
      {
         return new ArrayList<>();
      }

      return Db.getCities().searchCity(search);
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

      // Unlike the airport job, a single character is already a text query here; only an empty or
      // null string, per TextUtils.isEmpty, uses the location box.
      if (TextUtils.isEmpty(mSearch))
      {
         // Plain degree offsets: longitude 10 and latitude 50 give the box 8 to 12 by 48 to 52.
         double distance = Math.toRadians(mLocation.getLongitude()) - TWO_DEGREES_IN_RADIANS;
         final double minLon = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLatitude()) + TWO_DEGREES_IN_RADIANS;
         final double maxLat = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLongitude()) + TWO_DEGREES_IN_RADIANS;
         final double maxLon = Math.toDegrees(distance);

         distance = Math.toRadians(mLocation.getLatitude()) - TWO_DEGREES_IN_RADIANS;
         final double minLat = Math.toDegrees(distance);

         items = getNearestCities(minLon, maxLat, maxLon, minLat);
      }
      else
      {
         items = searchCity(mSearch);
      }

      // The sort runs only when something was found; an empty list is posted unchanged.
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

      // The event carries the query so a subscriber can tell which search the results answer.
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
