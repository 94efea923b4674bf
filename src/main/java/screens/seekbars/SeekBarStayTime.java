/*
 * Stay time seek bar setting whose summary ends in " min"; its step and default position come from
 * integer resources.
 */
package screens.seekbars;

import android.content.Context;
import android.util.AttributeSet;

import com.DradeNor.R;

public class SeekBarStayTime extends SeekBarPreference {

    public SeekBarStayTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultValue(mDefault);
    }

    @Override
    public String getPostfix() {
        // The leading space keeps the number and unit apart in the summary, for example "30 min".
        return " min";
    }

    @Override
    public int getConstResources() {
        return R.integer.koef_stayrime;
    }

    @Override
    public int getDefResValue() {
        return R.integer.default_staytime;
    }
}
