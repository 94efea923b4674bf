/*
 * Shows crew members in a list and its drop-down, each row being the member's last name in upper
 * case. The items are handed to the base ArrayAdapter, which supplies count and lookup, while both
 * view methods inflate their own layouts.
 */
package com.DradeNor.activity.quickfile.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.DradeNor.R;
import com.DradeNor.database.model.Crew;

import java.util.ArrayList;

public class CrewArrayAdapter extends ArrayAdapter<Crew> {

    public final LayoutInflater mInflater;

    public CrewArrayAdapter(Context context, ArrayList<Crew> items) {
        super(context, R.layout.item_simple_list, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        final Crew item = getItem(position);

        // Inflates a fresh row on every call without reusing convertView.
        View view = mInflater.inflate(R.layout.item_simple_dropdown_list, parent, false);

        TextView titleTextView = view.findViewById(R.id.item_simple_dropdown_list_title);
        // toUpperCase uses the default locale and throws if getLastName returns null, so every
        // crew entry needs a last name.
        titleTextView.setText(item.getLastName().toUpperCase());

        return view;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final Crew item = getItem(position);

        View view = mInflater.inflate(R.layout.item_simple_list, parent, false);

        TextView titleTextView = view.findViewById(R.id.item_simple_list_title);
        titleTextView.setText(item.getLastName().toUpperCase());

        return view;
    }
}
