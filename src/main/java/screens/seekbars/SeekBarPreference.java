/*
 * Dialog preference that picks a number with a seek bar. Subclasses supply only a step resource, a
 * default resource and a summary postfix. The stored value is the raw seek bar position, and the
 * value shown is position * step + step. On OK the raw position is persisted, and the scaled value
 * is also written to the app's shared preference store under the same key. The dialog is rebuilt
 * in onCreateDialogView each time and then bound; the summary is set up in onSetInitialValue.
 */
package screens.seekbars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;

public abstract class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Namespace for reading the title, dialogMessage, text (the suffix) and max attributes from
     * the XML declaration.
     */
    public static final String androidns = "http://schemas.android.com/apk/res/android";

    public SeekBar mSeekBar;
    public TextView mSplashText,mValueText;
    public final String mDialogMessage, mSuffix,mDialogTitle;
    /**
     * mValue and mDefault are raw seek bar positions from 0 to mMax, not scaled values.
     */
    public int mDefault, mMax, mValue = 0;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context,attrs);


        mDialogTitle = attrs.getAttributeValue(androidns, "title");
        mDialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
        mSuffix = attrs.getAttributeValue(androidns, "text");
        mMax = attrs.getAttributeIntValue(androidns, "max", 100);
        final Resources res = context.getResources();
        // This calls an abstract method from the constructor, so subclasses must return a constant
        // resource id that does not depend on their own fields.
        mDefault = res.getInteger(getDefResValue());
    }

    /**
     * The step is read again from resources on every call rather than cached.
     */
    private int getConstValue() {
        return getContext().getResources().getInteger(getConstResources());
    }

    public abstract String getPostfix();

    public abstract int getConstResources();

    public abstract int getDefResValue();

    @SuppressWarnings("unused")
    public int getMax() {
        return mMax;
    }

    @SuppressWarnings("unused")
    public int getProgress() {
        return mValue;
    }

    @Override
    public void onBindDialogView(View v) {
        super.onBindDialogView(v);

        // Reapplies max and position to the bar that onCreateDialogView has just built.
        mSeekBar.setMax(mMax);
        mSeekBar.setProgress(mValue);
    }

    @Override
    public View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);

        if (!TextUtils.isEmpty(mDialogTitle)) {
            TextView mTitle = new TextView(getContext());
            mTitle.setText(mDialogTitle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mTitle.setTextAppearance(android.R.style.TextAppearance_WindowTitle);
            else
                //noinspection deprecation
                mTitle.setTextAppearance(getContext(), android.R.style.TextAppearance_WindowTitle);

            mTitle.setPadding(30, 30, 30, 30);
            mTitle.setTextSize(22);
            layout.addView(mTitle);
        }

        if (!TextUtils.isEmpty(mDialogMessage)) {
            mSplashText = new TextView(getContext());
            mSplashText.setText(mDialogMessage);
            mSplashText.setPadding(30, 0, 30, 0);
            layout.addView(mSplashText);
        }

        mValueText = new TextView(getContext());
        mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
        mValueText.setTextSize(32);
        layout.addView(mValueText);

        mSeekBar = new SeekBar(getContext());
        mSeekBar.setOnSeekBarChangeListener(this);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        mSeekBar.setPadding(30, 0, 30, 0);
        layout.addView(mSeekBar, params);

        // Reopens the dialog at the stored position, or at mDefault if nothing has been stored
        // yet.
        if (shouldPersist())
            mValue = getPersistedInt(mDefault);

        mSeekBar.setMax(mMax);
        mSeekBar.setProgress(mValue);
        // With a step of 5, position 3 shows 20 and position 0 shows 5, so the smallest value is
        // one step, not zero.
        String t = String.valueOf(getConstValue() * mSeekBar.getProgress() + getConstValue());
        // The dialog text uses the suffix from the XML text attribute, while the summary uses
        // getPostfix.
        mValueText.setText(mSuffix == null ? t : t.concat(mSuffix));

        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            Preferences pref = SharedPreferencesManager.getInstance(getContext()).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID);
            // Two stores are written. persistInt saves the raw position, while pref.putInt saves
            // the scaled value under the same key. With a step of 10 and position 2, that is 2 and
            // 30.
            persistInt(mSeekBar.getProgress());
            int val = mSeekBar.getProgress() * getConstValue() + getConstValue();
            setSummary(val + getPostfix());
            notifyChanged();
            pref.putInt(getKey(), val);
        }
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Drops the builder's title because onCreateDialogView adds its own larger title view.
        builder.setTitle(null);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Updates the shown value while the bar moves and reports the raw position to the change
        // listener. The listener's result is ignored, so it cannot reject a move.
        String t = String.valueOf(getConstValue() * value + getConstValue());
        mValueText.setText(mSuffix == null ? t : t.concat(mSuffix));
        callChangeListener(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    /**
     * Only updates the field; the bar picks it up the next time the dialog is bound.
     */
    public void setMax(int max) {
        mMax = max;
    }

    /**
     * Sets the field, and the visible bar only if the dialog view exists; nothing is persisted
     * here.
     */
    public void setProgress(int progress) {
        mValue = progress;
        if (mSeekBar != null)
            mSeekBar.setProgress(progress);
    }

    @Override
    public void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // On restore, uses the stored position, or 0 when not persisting. Otherwise defaultValue
        // must be an Integer, which holds because subclasses pass mDefault.
        if (restore)
            mValue = shouldPersist() ? getPersistedInt(mDefault) : 0;
        else
            mValue = (Integer) defaultValue;
        // For SeekBarStayTime with a step of 10 and position 2, the summary reads "30 min".
        setSummary(mValue * getConstValue() + getConstValue() + getPostfix());
    }
}
