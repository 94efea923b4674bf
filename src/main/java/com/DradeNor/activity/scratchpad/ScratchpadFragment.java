/*
 * Shows the scratchpad pages in a swiping pager with left and right buttons that step one page
 * back or forward. The pager is filled by a page adapter built from a title prefix string and the
 * shared scratchpad storage singleton. The button listeners read mScratchpadViewPager only when
 * clicked, so it is fine that the field is assigned after they are set up.
 */
package com.DradeNor.activity.scratchpad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.scratchpad.ScratchpadViewPager;
import com.DradeNor.scratchpad.adapter.ScratchpadPageFactory;
import com.DradeNor.scratchpad.adapter.ScratchpadPagerAdapter;

public class ScratchpadFragment extends Fragment {
    /**
     * Set in onCreateView. Both button listeners dereference it, so it is non-null only once the
     * view has been created.
     */
    public ScratchpadViewPager mScratchpadViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_scratchpad, container, false);

        View buttonLeft = view.findViewById(R.id.scratchpad_btn_left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScratchpadViewPager.previousPage();
            }
        });
        View buttonRight = view.findViewById(R.id.scratchpad_btn_right);
        buttonRight.findViewById(R.id.scratchpad_btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScratchpadViewPager.nextPage();
            }
        });
        mScratchpadViewPager = view.findViewById(R.id.scratchpad_view_pager);
        ScratchpadPageFactory pageFactory = new ScratchpadPageFactory(getString(R.string.drawing_page_title_prefix));
        mScratchpadViewPager.setAdapter(new ScratchpadPagerAdapter(getChildFragmentManager(), pageFactory, ScratchpadStorage.getInstance()));
        // Keeps up to five pages on each side of the current one alive, so nearby drawings are not
        // rebuilt while swiping.
        mScratchpadViewPager.setOffscreenPageLimit(5);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        return view;
    }
}
