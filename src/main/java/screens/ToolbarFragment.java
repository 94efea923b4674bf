/*
 * Base for fragments that put their own logo, title and a live UTC clock into the activity toolbar
 * while they are visible. A subclass calls initToolbar and initMenu to hand over the views.
 * showLegacyToolbar(false) then hides the activity's toolbar content and inflates the fragment's
 * title bar, and showLegacyToolbar(true) in onStop restores it. A minute-tick broadcast registered
 * between onStart and onStop keeps the clock current, and the tracking menu icon is refreshed on
 * resume and whenever the menu is prepared.
 */
package screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.TrackingService;

public abstract class ToolbarFragment extends BaseRRFragment
{
	public BroadcastReceiver	mTickReceiver;
	public Menu              mMenu;
	public Toolbar			mToolbar;
	public TextView	        mZuluTime;
	
	public ToolbarFragment()
	{
		super();
	}

	public void initMenu(Menu optionsMenu)
	{
		mMenu = optionsMenu;
	}

	/**
	 * Keeps the view only if it is a Toolbar; otherwise mToolbar stays as it was, and
	 * showLegacyToolbar does nothing while it is null.
	 */
	public void initToolbar(@IdRes int viewId)
	{
		if (getActivity() != null)
		{
			View v = getActivity().findViewById(viewId);
			if (v instanceof Toolbar)
			{
				mToolbar = (Toolbar) v;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if ((newConfig != null) && (mToolbar != null))
		{
			// Re-applies the fragment's toolbar after a configuration change.
			showLegacyToolbar(false);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mTickReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				// The system sends ACTION_TIME_TICK once a minute, and only to receivers
				// registered in code, as done in onStart.
				if((intent.getAction().compareTo(Intent.ACTION_TIME_TICK)==0))
				{
					if (mZuluTime != null)
					{
						updateZuluTime();
					}
				}
			}
		};
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		showLegacyToolbar(false);
		refreshTrackingIcon();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showLegacyToolbar(false);
		refreshTrackingIcon();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (getActivity() != null)
	        getActivity().registerReceiver(mTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onStop()
	{
		if (mTickReceiver != null)
			getActivity().unregisterReceiver(mTickReceiver);
		showLegacyToolbar(true);
	    super.onStop();
	}

	public void refreshTrackingIcon()
	{
		if (mMenu != null)
		{
			final MenuItem actionTracking = mMenu.findItem(R.id.menu_general_action_tracking);
			if (actionTracking != null)
			{
				// The host activity is cast to MainActivity here; the icon shows tracking on only
				// when a service exists and reports that it is tracking.
				final TrackingService service = ((MainActivity) getActivity()).getTrackingService();
				if ((service != null) && service.isTracking())
				{
					actionTracking.setIcon(R.drawable._ic_action_tracking_on);
				}
				else
				{
					actionTracking.setIcon(R.drawable._ic_action_tracking_off);
				}
			}
		}
	}
	
	public void showLegacyToolbar(boolean show)
	{
		if (mToolbar == null)
			return;
		if (show)
		{
			if (getActivity() instanceof MainActivity)
			{
				if (((MainActivity) getActivity()).getSupportActionBar() != null)
					((MainActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.drawable_toolbar_logo);
			}
		}
		else
		{
			if (getActivity() instanceof MainActivity)
			{
				if (((MainActivity) getActivity()).getSupportActionBar() != null)
					((MainActivity) getActivity()).getSupportActionBar().setIcon(null);
			}
		}

		View actionBarViewContent = mToolbar.findViewById(R.id.act_main_toolbar_content);
		if (actionBarViewContent != null)
			actionBarViewContent.setVisibility((show) ? View.VISIBLE : View.GONE);

		// Any previously inflated title bar is removed first, so repeated calls do not stack
		// copies; when show is true, nothing replaces it.
		View actionBarLogoRoot = mToolbar.findViewById(R.id.actionbar_logo_and_title_root);
		if (actionBarLogoRoot != null)
			mToolbar.removeView(actionBarLogoRoot);
		if (!show)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			mToolbar.addView(inflater.inflate(R.layout.actionbar_logo_and_title, mToolbar, false));
		}
		if (!show)
		{
			TextView txtToolbarTitle = mToolbar.findViewById(R.id.actionbar_title);
			if (txtToolbarTitle != null)
				txtToolbarTitle.setText(getTitle());
			// The clock view is looked up again after each inflation, because the old one was
			// removed along with its parent.
			mZuluTime = mToolbar.findViewById(R.id.actionbar_zulu_time);
			updateZuluTime();
		}
	}

	public void updateZuluTime()
	{
		if (mZuluTime != null)
		{
			// Formats the current time as hours and minutes in GMT; for example, 09:07 local time
			// at UTC+2 shows as 07:07Z.
			SimpleDateFormat dtfmt = new SimpleDateFormat("HH:mm", Locale.US);
			dtfmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			String zuluTimeStr = dtfmt.format(new Date());
			mZuluTime.setText(zuluTimeStr + 'Z');
		}
	}

	/**
	 * String resource id for the title shown in the inflated title bar.
	 */
	public abstract int getTitle();
}
