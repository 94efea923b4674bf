/*
 * Location request distance seek bar setting with no postfix; its step and default position come
 * from integer resources.
 */
package screens.seekbars;

import android.content.Context;
import android.util.AttributeSet;

import com.DradeNor.R;

public class SeekBarRequestDistance extends SeekBarPreference {

    public SeekBarRequestDistance (Context context, AttributeSet attrs) {
        super(context, attrs);
        // mDefault was already read by the superclass constructor, and this makes it the
        // preference's default value.
        setDefaultValue(mDefault);
    }

    @Override
    public String getPostfix() {
        return "";
    }

    @Override
    public int getConstResources() {
        return R.integer.koef_location_distance_request;
    }

    @Override
    public int getDefResValue() {
        return R.integer.default_location_distance_request;
    }
}
