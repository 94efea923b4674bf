/*
 * A switch preference whose bound row lets its text wrap onto several lines instead of being cut
 * to one ellipsized line.
 */
package com.DradeNor.view;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SwitchPreferenceWithBreakLine extends SwitchPreference {

    public SwitchPreferenceWithBreakLine (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Walks the view tree depth first, descending into every ViewGroup and making each TextView
     * found multi-line with no ellipsis. Switch widgets are TextView subclasses too, so they are
     * changed as well.
     */
    public void adjustViews(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                adjustViews(vg.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView)v).setSingleLine(false);
            ((TextView)v).setEllipsize(null);
        }
    }

    @Override
    public void onBindView(View view) {
        // Binding runs first so that the title and summary are filled in before their views are
        // adjusted.
        super.onBindView(view);
        // let every text view wrap onto several lines
        adjustViews(view);
    }

}
