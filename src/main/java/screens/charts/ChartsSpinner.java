/*
 * A spinner that keeps its own item-selected listener and calls it from setSelection whenever the
 * requested position ends up selected. Reselecting the current item still notifies. The listener
 * must be set before setSelection is called.
 */
package screens.charts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

public class ChartsSpinner extends AppCompatSpinner {

    public OnItemSelectedListener listener;

    public ChartsSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (position == getSelectedItemPosition()) {
            // Passes null parent and view with id 0, so listeners must rely only on the position.
            listener.onItemSelected(null, null, position, 0L);
        }
    }
}
