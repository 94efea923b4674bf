/*
 * Adapter that shows a mixed list of SearchResult rows, drawing header rows as dividers and the
 * rest as selectable items. Each row view carries its SearchResult as its tag and shares a single
 * click listener, so the listener finds the clicked result through the view's tag. resetList swaps
 * the whole list and refreshes the view.
 */
package com.DradeNor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.database.model.SearchResult;

import java.util.ArrayList;

public class SearchApWpAwCtAdapter extends ArrayAdapter<SearchResult>
{
   public static final int VIEW_TYPE_HEADER = 0;
   public static final int VIEW_TYPE_ITEM = 1;

   public final View.OnClickListener mOnItemClickListener;

   public ArrayList<SearchResult> mList = new ArrayList<>();

   public SearchApWpAwCtAdapter(@NonNull Context context, @NonNull View.OnClickListener onItemClickListener)
   {
      super(context, 0);
      mOnItemClickListener = onItemClickListener;
   }

   @Override
   public int getCount()
   {
      // A null list, which resetList accepts, counts as empty.
      return mList != null ? mList.size() : 0;
   }

   @Nullable
   @Override
   public SearchResult getItem(int position)
   {
      return mList.get(position);
   }

   @Override
   public int getViewTypeCount()
   {
      // Must match the two VIEW_TYPE constants that getItemViewType returns.
      return 2;
   }

   @Override
   public int getItemViewType(int position)
   {
      SearchResult item = mList.get(position);
      return item.getType() == SearchResult.Type.HEADER ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
   }

   @NonNull
   @Override
   public View getView(int position, View convertView, @NonNull ViewGroup parent)
   {
      final SearchResult searchPoint = getItem(position);
      final View view;

      // convertView is never reused; every call inflates a fresh layout of the matching type.
      if (getItemViewType(position) == VIEW_TYPE_ITEM)
      {
         view = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_item, parent, false);
         ((TextView) view.findViewById(R.id.drop_down_item_name)).setText(searchPoint.getName());
      }
      else
      {
         // The divider layout's root view is itself the TextView holding the header name.
         view = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_item_divider, parent, false);
         ((TextView) view).setText(searchPoint.getName());
      }

      view.setTag(searchPoint);
      view.setOnClickListener(mOnItemClickListener);

      return view;
   }

   public void resetList(@Nullable ArrayList<SearchResult> newList)
   {
      mList = newList;
      notifyDataSetChanged();
   }
}
