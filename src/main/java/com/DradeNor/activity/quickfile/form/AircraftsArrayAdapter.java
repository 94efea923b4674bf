/*
 * Supplies aircraft to a list or spinner, showing each one as its tail number followed by its
 * reference when a reference is set. The adapter keeps its own list instead of handing it to the
 * base class, so getCount and getItem are overridden to read it. By default a placeholder entry is
 * inserted at the front of that list.
 */
package com.DradeNor.activity.quickfile.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.DradeNor.R;
import com.DradeNor.database.model.aircraft.Aircraft;

import java.util.ArrayList;

public class AircraftsArrayAdapter extends ArrayAdapter<Aircraft> {

    public final LayoutInflater mInflater;
    public final ArrayList<Aircraft> mItems;

    public AircraftsArrayAdapter(Context context, ArrayList<Aircraft> items) {
        this(context, items, true);
    }

    public AircraftsArrayAdapter(Context context, ArrayList<Aircraft> items, boolean addNewItem) {
        // Passes resource 0 and no items, so the base class's own storage stays empty; this is why
        // counting and lookup are overridden to use mItems.
        super(context, 0);
        mInflater = LayoutInflater.from(context);
        mItems = items;

        // Mutates the caller's list: index 0 becomes a placeholder aircraft carrying the text "Add
        // new aircraft", and every real aircraft moves up one position. Passing the same list to a
        // second adapter inserts a second placeholder.
        if (addNewItem)
            mItems.add(0, new Aircraft(null, null, null, null, "Add new aircraft",
                    null, null, "D", null, null, null,
                    null, null, 0, null, null, null, null));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final Aircraft item = getItem(position);

        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        View view = mInflater.inflate(R.layout.item_simple_dropdown_list, parent, false);

        TextView titleTextView = view.findViewById(R.id.item_simple_dropdown_list_title);
        titleTextView.setText(item.getTailNumber());

        // Example: tail "ABC" with reference "X" shows "ABC - X". A null or empty reference leaves
        // just the tail number, because TextUtils.isEmpty treats both alike.
        if (!TextUtils.isEmpty(item.getReference()))
            titleTextView.setText(titleTextView.getText() + " - " + item.getReference());

        return view;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        final Aircraft item = getItem(position);

        View view = mInflater.inflate(R.layout.item_simple_list, parent, false);

        TextView titleTextView = view.findViewById(R.id.item_simple_list_title);
        titleTextView.setText(item.getTailNumber());

        // Builds the same label as the drop-down row, so the closed list and the open list read
        // identically.
        if (!TextUtils.isEmpty(item.getReference()))
            titleTextView.setText(titleTextView.getText() + " - " + item.getReference());

        return view;
    }

    @Override
    public Aircraft getItem(int position) {
        return mItems.get(position);
    }
}
