/*
 * Declares the injection entry points for two airport presenters, which DaggerAirportsComponent
 * implements by filling each presenter's scheduler and task manager fields.
 */
package lorrevio.di.component;

import lorrevio.di.ApplicationScope;

import com.DradeNor.activity.airport.list.page.AirportsPagePresenterImpl;
import com.DradeNor.activity.airport.list.page.installed.AirportRefreshAirportsPresenterImpl;

@ApplicationScope
public interface AirportsComponent {

  void inject(AirportsPagePresenterImpl target);

  void inject(AirportRefreshAirportsPresenterImpl target);
}
