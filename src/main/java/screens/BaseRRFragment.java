/*
 * Base fragment giving subclasses Snackbar helpers anchored to the host activity's content view.
 * Each helper returns without showing anything when the fragment has no activity. One variant adds
 * a red Update action that sends the host to its data screen, and another takes a duration in
 * seconds, capped at SECONDS_10.
 */
package screens;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.DradeNor.activity.main.menu.MenuNavigation;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseRRFragment extends Fragment {
    public static final String TAG = BaseRRFragment.class.getSimpleName();
    /**
     * Upper bound, in seconds, for the duration passed to toast(String, int).
     */
    public static final int SECONDS_10 = 10;

    public void toast(int stringRes) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Snackbar.make(activity.findViewById(android.R.id.content), stringRes,
                Snackbar.LENGTH_LONG).show();
    }

    public void toastButton(int stringRes) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                stringRes,
                Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        // The Snackbar's own activity is used at click time, as the fragment may be detached by
        // then; it must implement MenuNavigation.
        snackbar.setAction("Update", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                ((MenuNavigation) activity).actionOpenData();
            }
        });

        snackbar.show();
    }

    public void toast(String e) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Snackbar.make(activity.findViewById(android.R.id.content), e,
                Snackbar.LENGTH_LONG).show();
    }

    public void toast(String s, int e) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // e is in seconds: e = 3 gives 3000 ms, e = 15 gives 15000, which is cut to 10000 below,
        // and e = 0 gives 0, which Snackbar reads as LENGTH_LONG.
        int millis = (e * 1000);
        if (millis > SECONDS_10 * 1000) {// cap the duration at 10 seconds
            millis = SECONDS_10 * 1000;
        }
        Snackbar.make(activity.findViewById(android.R.id.content),
                s, millis).show();
    }
}
