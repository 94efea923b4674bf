package lorrevio;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.DradeNor.R;

/**
 * Shows screens in MainActivity's placeholder. Each fragment is tagged with its simple class name
 * and put on the back stack; gotoFragment first clears the stack, gotoFragmentKeepStack keeps it.
 * Both queue their change, so the calling screen (and a dialog it shows) outlives the call.
 */
public class FragmentHelper {

    public static Fragment getCurrentFragment(FragmentManager fm) {
        return fm.findFragmentById(R.id.act_main_frg_placeholder);
    }

    public static void gotoFragment(FragmentManager fm, Class<? extends Fragment> fragmentClass) {
        gotoFragment(fm, fragmentClass, null);
    }

    public static void gotoFragment(FragmentManager fm, Class<? extends Fragment> fragmentClass, @Nullable Bundle args) {
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        show(fm, fragmentClass, args);
    }

    public static void gotoFragmentKeepStack(FragmentManager fm, Class<? extends Fragment> fragmentClass, @Nullable Bundle args) {
        show(fm, fragmentClass, args);
    }

    private static void show(FragmentManager fm, Class<? extends Fragment> fragmentClass, @Nullable Bundle args) {
        String tag = fragmentClass.getSimpleName();
        Fragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException("Can't create " + tag, e);
        }
        fragment.setArguments(args);
        fm.beginTransaction()
                .replace(R.id.act_main_frg_placeholder, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }
}
