/*
 * Feature source fed by crew records: a crew-list-finished event enqueues a background job for the
 * user's email and the single briefing-only sku, and the job's BriefingOnlyJobEvent is run through
 * BaseSource.processData. Crews without a role are rejected, and each remaining role becomes a
 * feature keyed by that role.
 */
package com.DradeNor.features.manager.sources.briefingonly;

import lorrevio.App;

import android.text.TextUtils;
import android.util.Pair;

import apinew.events.CrewListFinishedEvent;

import com.DradeNor.database.model.Crew;
import com.DradeNor.features.manager.core.Feature;
import com.DradeNor.features.manager.core.FeatureInfo;
import com.DradeNor.features.manager.job.BriefingOnlyJobEvent;
import com.DradeNor.features.manager.job.LoadBriefingOnlyFeatureJob;
import com.DradeNor.features.manager.sources.BaseSource;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.UserInfo;

public class BriefingOnlySource extends BaseSource<Crew> {

	public BriefingOnlySource() {
		// Registration lets the two @Subscribe handlers below receive posted events.
		EventBus.getDefault().register(this);
	}

	@Override
	public List<String> prepareSupportedSkus() {
		List<String> supportedSkus = new ArrayList<>();
		supportedSkus.add("crewbriefingonly");

		return supportedSkus;
	}

	@Override
	@Nullable
	public Crew validateItem(@Nullable Crew item) {
		// Null items and items with a null or empty role fail here and go to onCantValidateFeature
		// instead of being converted.
		return item == null || TextUtils.isEmpty(item.getRole()) ? null : item;
	}

	@Subscribe
	public void onEvent(BriefingOnlyJobEvent event) {
		processData(event.getCrewList());
	}

	@Subscribe
	public void onEvent(CrewListFinishedEvent event) {
		if(event != null) {
			onExecuteRefreshFeatureList(prepareSupportedSkus());
		}
	}

	@Nullable
	@Override
	public Pair<String, Feature> convertItem(@Nullable Crew crewItem) {
		if (crewItem != null) {
			String productCode = crewItem.getRole();
			// A role equal to crewbriefingonly in any letter case gets 1 and any other role gets
			// 2; for example CREWBRIEFINGONLY gives 1 and pilot gives 2.
			return new Pair<>(productCode, new FeatureInfo(
					productCode,
					productCode.equalsIgnoreCase("crewbriefingonly") ? 1 : 2
			));
		}

		return null;
	}

	@Override
	public void onCantValidateFeature(Crew cantValidateItem) {
		removeFeatureById(cantValidateItem.getRole());
	}

	@Override
	public void onExecuteRefreshFeatureList(List<String> supportedSkus) {
		// The argument is not read: the job is always enqueued for the briefing-only sku and the
		// current user's email.
		App.getJobManager()
				.addJobInBackground(new LoadBriefingOnlyFeatureJob(UserInfo.getInstance().getEmail(), "crewbriefingonly"));
	}
}
