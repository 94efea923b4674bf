/*
 * Runs an airport text search in a background job and posts the results on the default EventBus as
 * a SearchResultEvent. onRun queries the database with mSearch. When a location was given and
 * something was found, it stores each airport's distance from that location and sorts by search
 * order, with distance as the tiebreaker. Cancellation is checked after the query, after the
 * distance pass and before posting, so a cancelled job posts nothing. The tag and the search
 * string travel unchanged into the event so a subscriber can match a result to the request that
 * produced it.
 */
package com.DradeNor;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.AirportSearch;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class SearchAirportsJob extends Job
{
   public static final String TAG = SearchAirportsJob.class.getSimpleName();
   public static final String SINGLE_INSTANCE_ID = SearchAirportsJob.class.getSimpleName();

   public final byte mTag;
   public final String mSearch;
   public final Location mLocation;

   public SearchAirportsJob(String search, Location location)
   {
      this((byte) 0, search, location);
   }

   public SearchAirportsJob(byte tag, String search, Location location)
   {
      // Priority 5; the class name serves as tag, group and single-instance id, so these jobs
      // share one group and the queue runs them one after another rather than in parallel.
      super(new Params(5).addTags(TAG).groupBy(TAG).singleInstanceBy(SINGLE_INSTANCE_ID));
      mTag = tag;
      mSearch = search;
      mLocation = location;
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

      //noinspection unchecked
      ArrayList<AirportSearch> airports = Db.getAirportSearchSQL().searchAirports(mSearch);

      if (isCancelled())
      {
         return;
      }

      // Without a location no distances are set and the list keeps the order the query returned;
      // an empty list is posted as is.
      if (mLocation != null && airports.size() > 0)
      {
         for (AirportSearch airport : airports)
         {
            airport.setDistance(airport.getLocation().distanceTo(mLocation));
         }

         if (isCancelled())
         {
            return;
         }

         // Same search order: nearer airports first
         Collections.sort(airports, new Comparator<AirportSearch>()
         {
            @Override
            public int compare(AirportSearch obj1, AirportSearch obj2)
            {
               // Items with equal search order fall back to distance: two with order "A" at 500 m
               // and 200 m come out 200 m first; otherwise the search order strings decide
               // lexicographically.
               if (TextUtils.equals(obj1.getSearchOrder(), obj2.getSearchOrder()))
               {
                  return Double.compare(obj1.getDistance(), obj2.getDistance());
               }

               return obj1.getSearchOrder().compareTo(obj2.getSearchOrder());
            }
         });
      }

      if (isCancelled())
      {
         return;
      }

      EventBus.getDefault().post(new SearchResultEvent(mTag, mSearch, airports));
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
      public final byte mTag;
      public final String mSearch;
      public final ArrayList<AirportSearch> mResults;

      public SearchResultEvent(byte tag, String search, ArrayList<AirportSearch> results)
      {
         mTag = tag;
         mSearch = search;
         mResults = results;
      }

      public ArrayList<AirportSearch> getResults()
      {
         return mResults;
      }

      public String getSearch()
      {
         return mSearch;
      }

      public byte getTag()
      {
         return mTag;
      }
   }
}
