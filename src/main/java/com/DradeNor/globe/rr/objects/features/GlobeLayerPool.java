/*
 * Keeps globe features in a concurrent map keyed by layer name. The GlobeLayer overloads use the
 * enum's name(), so an enum value and its name string reach the same entry. Puts never overwrite:
 * the first feature stored under a name stays.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.globe.rr.enums.GlobeLayer;
import com.DradeNor.globe.rr.objects.IGlobeFeature;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GlobeLayerPool {

	public ConcurrentMap<String, IGlobeFeature> mLayers;	

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Public methods

	public GlobeLayerPool(int initialCapacity) {
		createLayers(initialCapacity);
	}

	public void putLayer(GlobeLayer globeLayer, IGlobeFeature globeFeature) {
		mLayers.putIfAbsent(globeLayer.name(), globeFeature);
	}

	public void putLayer(String layerName, IGlobeFeature globeFeature) {
		// A null name or a null feature makes ConcurrentHashMap throw NullPointerException.
		mLayers.putIfAbsent(layerName, globeFeature);
	}

	public IGlobeFeature getLayer(GlobeLayer globeLayer) {
		return mLayers.get(globeLayer.name());
	}

	public IGlobeFeature getLayer(String layerName) {
		// Returns null for a name that was never stored.
		return mLayers.get(layerName);
	}

	public Object[] getLayerNames() {
		// Returns a new array, typed as Object, of the keys present at this moment.
		return mLayers.keySet().toArray();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Private methods

	private void createLayers(int initialCapacity) {
		// A negative capacity makes ConcurrentHashMap throw IllegalArgumentException.
		mLayers = new ConcurrentHashMap<>(initialCapacity);
	}

}
