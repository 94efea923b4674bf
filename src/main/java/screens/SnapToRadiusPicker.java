/*
 * Preference whose dialog lets the user pick a snap radius from twelve fixed nautical-mile steps
 * and saves it as a float. The value lives under this preference's key in the store obtained from
 * SharedPreferencesManager, not in the preference's default storage. Radius maps in both
 * directions: stored floats to entries by exact match, and picker positions to entries by index,
 * with NM_4 as the fallback either way. The picker is set up in onBindDialogView and read back in
 * onDialogClosed, which saves only on a positive result and then shows the chosen label as the
 * summary.
 */
package screens;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.DradeNor.R;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;

public class SnapToRadiusPicker extends DialogPreference {

    public final float mDefault;
    public final Preferences mPreferences;
    public NumberPicker mRadiusPicker;

    public SnapToRadiusPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPreferences = SharedPreferencesManager.getInstance(getContext()).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID);
        // The default comes from an integer resource widened to float; getItemByValue matches it
        // only if it equals one of the Radius values exactly.
        mDefault = context.getResources().getInteger(R.integer.default_snap);
        setDefaultValue(mDefault);
    }

    @Override
    public void onBindDialogView(View view) {
        mRadiusPicker = view.findViewById(R.id.dlg_snap_to_radius_picker);
        // Blocking descendant focus keeps the picker's text field from taking focus, so the soft
        // keyboard does not open and the displayed labels cannot be typed over.
        mRadiusPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mRadiusPicker.setMinValue(0);
        mRadiusPicker.setMaxValue(Radius.getSize() - 1);
        // The stored float is turned into a Radius, and its ordinal is used as the position; this
        // lines up with getItemByIndex because both follow declaration order.
        mRadiusPicker.setValue(Radius.getItemByValue(mPreferences.getFloat(getKey(), mDefault)).ordinal());
        mRadiusPicker.setDisplayedValues(Radius.getAllLabels());

        super.onBindDialogView(view);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // mRadiusPicker was assigned in onBindDialogView, which runs before the dialog can
            // close.
            Radius item = Radius.getItemByIndex(mRadiusPicker.getValue());
            mPreferences.putFloat(getKey(), item.getValue());
            setSummary(item.getLabel());
        }
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setTitle(null);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        // The summary reflects the stored value, or mDefault when nothing is stored; a value that
        // matches no entry shows the 4 NM label.
        setSummary(Radius.getItemByValue(mPreferences.getFloat(getKey(), mDefault)).getLabel());
    }

    public enum Radius {
        NM_01(0.1f, "0.1 NM"),
        NM_05(0.5f, "0.5 NM"),
        NM_1(1.0f, "1 NM"),
        NM_2(2.0f, "2 NM"),
        NM_3(3.0f, "3 NM"),
        NM_4(4.0f, "4 NM"),
        NM_5(5.0f, "5 NM"),
        NM_6(6.0f, "6 NM"),
        NM_7(7.0f, "7 NM"),
        NM_8(8.0f, "8 NM"),
        NM_9(9.0f, "9 NM"),
        NM_10(10.0f, "10 NM");


        public final float mValue;
        public final String mLabel;

        Radius(float value, String label) {
            mValue = value;
            mLabel = label;
        }

        public static String[] ALL_LABELS;

        /**
         * Exact float comparison: 2.0f returns NM_2, while 2.5f or any other value not in the
         * table falls through to NM_4.
         */
        public static Radius getItemByValue(float value) {
            if (value == NM_01.getValue()) return NM_01;
            if (value == NM_05.getValue()) return NM_05;
            if (value == NM_1.getValue()) return NM_1;
            if (value == NM_2.getValue()) return NM_2;
            if (value == NM_3.getValue()) return NM_3;
            if (value == NM_4.getValue()) return NM_4;
            if (value == NM_5.getValue()) return NM_5;
            if (value == NM_6.getValue()) return NM_6;
            if (value == NM_7.getValue()) return NM_7;
            if (value == NM_8.getValue()) return NM_8;
            if (value == NM_9.getValue()) return NM_9;
            if (value == NM_10.getValue()) return NM_10;

            return NM_4;
        }

        /**
         * Positions follow declaration order, so a position equals the ordinal: 3 gives NM_2, and
         * anything outside 0 to 11 gives NM_4.
         */
        public static Radius getItemByIndex(int position) {
            switch (position) {
                case 0:
                    return NM_01;
                case 1:
                    return NM_05;
                case 2:
                    return NM_1;
                case 3:
                    return NM_2;
                case 4:
                    return NM_3;
                case 5:
                    return NM_4;
                case 6:
                    return NM_5;
                case 7:
                    return NM_6;
                case 8:
                    return NM_7;
                case 9:
                    return NM_8;
                case 10:
                    return NM_9;
                case 11:
                    return NM_10;
                default:
                    return NM_4;
            }
        }

        public static String[] getAllLabels() {
            // Builds the label array once, on the first call, and caches it in ALL_LABELS; later
            // calls return that same array.
            if (ALL_LABELS == null) {
                int length = values().length;
                ALL_LABELS = new String[length];
                for (int i = 0; i < length; i++) {
                    ALL_LABELS[i] = getItemByIndex(i).getLabel();
                }
            }
            return ALL_LABELS;
        }

        public static int getSize() {
            return values().length;
        }


        public String getLabel() {
            return mLabel;
        }

        public float getValue() {
            return mValue;
        }
    }
}
