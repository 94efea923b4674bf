/*
 * Injection contract with one poke overload for GlobeFragment and one for MapsFragment.
 */
package lorrevio.di.component;

import com.DradeNor.map.features.GlobeFragment;

import screens.charts.MapsFragment;

public interface GlobeComponent {
  void poke(GlobeFragment globeFragment);

  void poke(MapsFragment mapFragment);
}
