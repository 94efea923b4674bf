/*
 * Reports feature initialization results. A success is only logged. A failure is logged and, for
 * some tags, also posted as an event on the default EventBus: waypoints and airways failures post
 * NeedUpdateDataEvent, an MBTile map failure posts ChartFileMissingEvent, and any other tag gets
 * the log line alone.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.activity.chart.event.ChartFileMissingEvent;
import com.DradeNor.activity.data.core.event.NeedUpdateDataEvent;
import com.DradeNor.globe.rr.objects.features.markers.GlobeWaypoints;
import com.DradeNor.globe.rr.objects.features.mbtiles.GlobeAirwaysMap;
import com.DradeNor.globe.rr.objects.features.mbtiles.GlobeMBtileMap;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class FeatureInitListenerImpl implements FeatureInitListener {

	public final static String TAG = FeatureInitListenerImpl.class.getSimpleName();

	@Override
	public void onSuccess(String tag) {
		LogUtils.LOGD(TAG, "Feature " + tag + " succesfully inited");
	}

	@Override
	public void onError(String tag) {
		LogUtils.LOGD(TAG, "Feature " + tag + " failed to init");
		if(GlobeWaypoints.Companion.getTAG().equals(tag)) {
			EventBus.getDefault().post(new NeedUpdateDataEvent());
		} else if(GlobeAirwaysMap.Companion.getTAG().equals(tag)) {
			EventBus.getDefault().post(new NeedUpdateDataEvent());
		} else if(GlobeMBtileMap.TAG.equals(tag)) {
			EventBus.getDefault().post(new ChartFileMissingEvent());
		}
	}

}
