// Stand-in for the WhirlyGlobe-Maply renderer (not served): a Fragment showing a GlobeController's view; controlHasStarted runs once it is set up.
package com.mousebird.maply;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class GlobeMapFragment extends Fragment {
    public enum MapDisplayType { Globe, Map }

    public MaplyBaseController baseControl;
    public GlobeController globeControl;

    public abstract MapDisplayType chooseDisplayType();

    public void controlHasStarted() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // chooseDisplayType is never called, so a GlobeController is built even when it returns
        // Map, where the library builds a MapController instead.
        if (globeControl == null) {
            globeControl = new GlobeController(requireContext());
            baseControl = globeControl;
            new Handler(Looper.getMainLooper()).post(() -> { if (isAdded() && globeControl != null) controlHasStarted(); });
        }
        View view = baseControl.getContentView();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (baseControl != null) baseControl.shutdown();
        baseControl = null;
        globeControl = null;
        super.onDestroy();
    }
}
