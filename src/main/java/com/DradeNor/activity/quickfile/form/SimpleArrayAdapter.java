/*
 * Shows string pairs in a list and its drop-down, displaying only the second element of each pair.
 * Unlike the aircraft and crew adapters, both view methods reuse convertView when one is offered.
 * Items are held by the base ArrayAdapter.
 */
package com.DradeNor.activity.quickfile.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.DradeNor.R;

import java.util.ArrayList;

public class SimpleArrayAdapter extends ArrayAdapter<Pair<String, String>> {

    public final LayoutInflater mInflater;

    public SimpleArrayAdapter(Context context, ArrayList<Pair<String, String>> items) {
        super(context, R.layout.item_simple_list, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Inflates only when no recycled row is offered; a reused row just gets its text replaced.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_simple_dropdown_list, parent, false);

        final Pair<String, String> item = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_simple_dropdown_list_title)).setText(item.second.toString());

        return convertView;
    }

    @Override
    @SuppressLint("ViewHolder")
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_simple_list, parent, false);

        final Pair<String, String> item = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_simple_list_title)).setText(item.second.toString());

        return convertView;
    }
}
