/*
 * Shows one airport's weather page: a decoded METAR summary, raw METAR and TAF text, and a list of
 * winds aloft, with pull-to-refresh and a refresh button. newInstance stores the airport URN and
 * ICAO as arguments, onCreate reads them back, and onCreateView binds every widget before it
 * creates the presenter, whose constructor calls initViews. onStart and onStop subscribe and
 * unsubscribe the presenter. The presenter loads the data and answers through showWeather,
 * showNoDataMessage, showLoadingProgress or the no-internet dialog. showWeather fills four
 * sections in turn, and each section hides its rows or shows an empty label when its part of the
 * data is missing.
 */
package com.DradeNor.activity.airport.details.weather;

import lorrevio.App;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apinew.model.weather.Metar;
import apinew.model.weather.Taf;
import apinew.model.weather.Weather;
import apinew.model.weather.Wind;
import apinew.model.weather.WindInfo;

import com.DradeNor.R;
import com.DradeNor.activity.airport.AirportsUtils;
import com.DradeNor.dialogs.DialogManager;

public class AirportWeatherFragment extends Fragment
        implements AirportWeatherView
{
    public static final String BUNDLE_KEY_AIRPORT_URN = "BUNDLE_KEY_AIRPORT_URN";
    public static final String BUNDLE_KEY_AIRPORT_ICAO = "BUNDLE_KEY_AIRPORT_ICAO";
    /**
     * Kept from onCreateView so that initWindSection can inflate one row per wind with the same
     * inflater.
     */
    public LayoutInflater mInflater;

    // no data
    public View mNoData;

    /**
     * Created at the end of onCreateView, so it is null until the view exists; the listeners and
     * the onStart/onStop callbacks all assume it is set.
     */
    public AirportWeatherPresenter mPresenter;
    
    /**
     * Read from the arguments in onCreate. The URN selects which job results the presenter
     * accepts, and the ICAO names this airport in the alternate-weather message.
     */
    public String mAirportUrn;
    public String mAirportICAO;

    public SwipeRefreshLayout mSwipeRefresh;
    
    /**
     * Whole content block; initViews hides it and only showWeather reveals it.
     */
    public View mViewContent;
    public LinearLayout mMetarData;
    public ImageView mMetarWindDirectionIcon;
    public TextView mMetarWindDirectionSpeedText;
    public TextView mMetarTemperature;
    public TextView mMetarFlightRule;
    public TextView mRaw;
    public TextView mRawEmpty;
    public TextView mTaf;
    public TextView mTafEmpty;
    public TextView mMetarNoData;
    public TextView mMetarDateTime;
    public TextView mRawDateTime;
    public TextView mTafDateTime;

    public LinearLayout mMetarAlternate;
    public TextView mMetarAlternateMessage;

    public TextView mMetarVisibility;
    public LinearLayout mMetarVisibilityLayout;

    public TextView mMetarClouds;
    public LinearLayout mMetarCloudsLayout;

    public TextView mMetarPressure;
    public LinearLayout mMetarPressureLayout;

    public LinearLayout mWindsLayout;
    public TextView mWindsDateTime;
    public TextView mWindsEmpty;

    public TextView mUpdateText;
    public ImageView mRefreshBtn;

    /**
     * The header button and the swipe gesture both go to the same presenter refresh, which starts
     * the spinner, or when offline shows the dialog and stops the spinner.
     */
    public final View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            mPresenter.onActionRefresh();
        }
    };

    public final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout
            .OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            mPresenter.onActionRefresh();
        }
    };

    /**
     * The raw text and its age label are shown only when the decoded METAR exists. Otherwise the
     * raw text is swapped for its empty label, even if raw text was delivered. The age comes from
     * the decoded timestamp, not from the raw string.
     */
    private void initMetarRawSection(Metar metarDecoded, String metarRaw)
    {
        if (metarDecoded != null)
        {
            mRawDateTime.setText(AirportWeatherUtilsKt.createLastUpdateLabel(metarDecoded.getTimestamp(),
                                                       getString(R.string.lbl_min_since_last_update)));
            mRaw.setText(AirportWeatherUtilsKt.trimWhitespaceFromRawData(metarRaw));
            mRaw.setVisibility(View.VISIBLE);
            mRawEmpty.setVisibility(View.GONE);
        } else
        {
            mRaw.setVisibility(View.GONE);
            mRawEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no decoded METAR, the whole data block is swapped for its no-data label and nothing
     * else is touched. Otherwise this fills wind, temperature with dew point, and flight rules
     * with their colour. It then fills or hides the optional visibility, clouds and pressure rows
     * and toggles the alternate-airport banner.
     */
    private void initMetarSection(Weather weather)
    {
        final Metar metarDecoded = weather.getMetarDecoded();
        if (metarDecoded != null)
        {
            mMetarData.setVisibility(View.VISIBLE);

            WindInfo wind = metarDecoded.getWind();

            mMetarDateTime.setText(AirportWeatherUtilsKt.createLastUpdateLabel(metarDecoded.getTimestamp(),
                                                         getString(R.string.lbl_min_since_last_update)));

            // A null direction means the arrow cannot be drawn, so the text falls back to the
            // wind's own display string, or to an empty string when there is no wind at all.
            final Integer windDirection = AirportWeatherUtilsKt.getWindDirection(wind);

            if (windDirection == null)
            {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                mMetarWindDirectionIcon.setVisibility(View.INVISIBLE);

                String display = (wind != null) ? wind.getDisplay() : "";
                mMetarWindDirectionSpeedText.setText(display);
            } else
            {
                mMetarWindDirectionIcon.setVisibility(View.VISIBLE);
                // setRotation takes degrees clockwise, so a direction of 90 turns the arrow a
                // quarter turn clockwise from how its drawable is drawn.
                mMetarWindDirectionIcon.setRotation(windDirection);

                if (wind != null)
                {
                    // The speed is converted to text because the helper takes a string; the
                    // direction, the speed and the report's own units are combined into one label.
                    final String windDirectionAndSpeed = AirportWeatherUtilsKt.createWindDirectionAndSpeed(wind
                                                                                             .getDirection(),
                                                                                     String
                                                                                             .valueOf(wind
                                                                                                              .getSpeed()),
                                                                                     wind.getUnits());
                    mMetarWindDirectionSpeedText.setText(windDirectionAndSpeed);
                }
            }

            mMetarTemperature.setText(AirportWeatherUtilsKt.createLabelTemperature(metarDecoded.getTemperature(),
                                                             metarDecoded.getDewPoint()));

            final String flightRules = metarDecoded.getFlightRules();
            mMetarFlightRule.setText(flightRules);
            // The badge colour is worked out from the whole decoded METAR, not from the rule text
            // alone.
            mMetarFlightRule.setBackgroundColor(AirportWeatherUtilsKt.getMetarColor(metarDecoded));

            if (metarDecoded.getVisibility() != null)
            {
                mMetarVisibilityLayout.setVisibility(View.VISIBLE);
                mMetarVisibility.setText(metarDecoded.getVisibility().getDisplay());
            } else
            {
                mMetarVisibilityLayout.setVisibility(View.GONE);
            }

            // A null or empty clouds label hides the clouds row, in the same way that a null
            // visibility or pressure hides those rows.
            final String cloudsLabel = AirportWeatherUtilsKt.createCloudsLabel(metarDecoded.getClouds());

            if (!TextUtils.isEmpty(cloudsLabel))
            {
                mMetarCloudsLayout.setVisibility(View.VISIBLE);
                mMetarClouds.setText(cloudsLabel);
            } else
            {
                mMetarCloudsLayout.setVisibility(View.GONE);
            }

            if (metarDecoded.getQNHSeaLevelPressure() != null)
            {
                mMetarPressureLayout.setVisibility(View.VISIBLE);
                mMetarPressure.setText(metarDecoded.getQNHSeaLevelPressure().getDisplay());
            } else
            {
                mMetarPressureLayout.setVisibility(View.GONE);
            }

            mMetarNoData.setVisibility(View.GONE);

            // Weather is reported from an alternate airport
            if (weather.getIsAltMetar() == 1)
            {
                // Only the value 1 counts as an alternate report; any other value hides the
                // banner. The message combines this airport's ICAO, the alternate report and the
                // localized template.
                mMetarAlternate.setVisibility(View.VISIBLE);

                mMetarAlternateMessage.setText(AirportWeatherUtilsKt.createMessageAboutAlternateWeather(this
                                                                                          .mAirportICAO, weather
                                                       .getAltMetar(), getString(R.string
                                                                                         .msg_weather_from_alternate)));
            } else
            {
                mMetarAlternate.setVisibility(View.GONE);
            }

        } else
        {

            mMetarData.setVisibility(View.GONE);
            mMetarNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the raw METAR pattern for the forecast: the decoded TAF decides whether the text is
     * shown and supplies its age. The second argument, which showWeather fills with the raw TAF,
     * supplies the displayed text after its whitespace is trimmed.
     */
    private void initTafSection(Taf tafDecoded, String metarRaw)
    {
        if (tafDecoded != null)
        {
            mTafDateTime.setText(AirportWeatherUtilsKt.createLastUpdateLabel(tafDecoded.getTimestamp(),
                                                       getString(R.string.lbl_min_since_last_update)));
            mTaf.setText(AirportWeatherUtilsKt.trimWhitespaceFromRawData(metarRaw));
            mTaf.setVisibility(View.VISIBLE);
            mTafEmpty.setVisibility(View.GONE);
        } else
        {
            mTaf.setVisibility(View.GONE);
            mTafEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty array shows the empty label. Otherwise a single age label is built from all
     * the winds, and one row is inflated and bound per wind, in array order.
     */
    private void initWindSection(Wind[] winds)
    {
        if (winds != null && winds.length > 0)
        {
            mWindsEmpty.setVisibility(View.GONE);
            mWindsLayout.setVisibility(View.VISIBLE);

            mWindsDateTime.setText(AirportWeatherUtilsKt.createLastUpdateLabelWind(winds, getString(R.string
                                                                                      .lbl_min_since_last_update)));

            // Clears the rows from a previous showWeather so that each refresh rebuilds the list
            // instead of appending to it.
            mWindsLayout.removeAllViews();
            for (Wind wind : winds)
            {
                // attachToRoot is false, so the row gets layout params from the parent without
                // being added yet; addView adds it after binding.
                View windLayout = mInflater.inflate(R.layout.item_weather_wind, mWindsLayout,
                                                    false);
                new WindViewHolder(windLayout).bind(wind);
                mWindsLayout.addView(windLayout);
            }
        } else
        {
            mWindsLayout.setVisibility(View.GONE);
            mWindsEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The arguments go in a Bundle so the system can recreate the fragment for the same airport;
     * onCreate reads them back by these keys.
     */
    public static AirportWeatherFragment newInstance(String airportUrn, String airportIcao)
    {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_AIRPORT_URN, airportUrn);
        bundle.putString(BUNDLE_KEY_AIRPORT_ICAO, airportIcao);

        AirportWeatherFragment result = new AirportWeatherFragment();
        result.setArguments(bundle);

        return result;
    }

    /**
     * Called from the presenter constructor, so every widget must already be bound. The spinner
     * starts on, and the content stays hidden until the first result arrives.
     */
    @Override
    public void initViews()
    {
        showLoadingProgress(true);
        mRefreshBtn.setOnClickListener(mOnClickListener);
        mSwipeRefresh.setOnRefreshListener(mOnRefreshListener);
        mViewContent.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments is expected to be non-null, which holds when the fragment is built through
        // newInstance.
        mAirportUrn = getArguments().getString(BUNDLE_KEY_AIRPORT_URN);
        mAirportICAO = getArguments().getString(BUNDLE_KEY_AIRPORT_ICAO);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mInflater = inflater;
        View root = inflater.inflate(R.layout.frg_airport_weather_page, container, false);

        mUpdateText = (TextView) root.findViewById(R.id
                                                           .item_airport_update_header_update_text);
        mRefreshBtn = (ImageView) root.findViewById(R.id
                                                            .item_airport_update_header_update_btn);

        mSwipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id
                                                                       .frg_airport_weather_page_list_refresh);
        mViewContent = root.findViewById(R.id.frg_airport_weather_page_content);
        mNoData = root.findViewById(R.id.frg_airport_details_page_no_data);
        ((TextView) root.findViewById(R.id.frg_airport_details_page_no_data_title)).setText(R
                                                                                                    .string
                                                                                                    .msg_no_weather_available);

        mMetarData = (LinearLayout) root.findViewById(R.id
                                                              .frg_airport_weather_page_metar_data);
        mMetarNoData = (TextView) root.findViewById(R.id.frg_airport_weather_page_metar_no_data);
        mMetarDateTime = (TextView) root.findViewById(R.id
                                                              .frg_airport_weather_page_metar_datetime);

        mRaw = (TextView) root.findViewById(R.id.frg_airport_weather_page_raw);
        mRawEmpty = (TextView) root.findViewById(R.id.frg_airport_weather_page_raw_no_data);
        mRawDateTime = (TextView) root.findViewById(R.id
                                                            .frg_airport_weather_page_raw_datetime);

        mMetarWindDirectionIcon = (ImageView) root.findViewById(R.id
                                                                        .frg_airport_weather_page_metar_wind_direction_icon);
        mMetarWindDirectionSpeedText = (TextView) root.findViewById(R.id
                                                                            .frg_airport_weather_page_metar_wind_direction_speed_text);
        mMetarTemperature = (TextView) root.findViewById(R.id
                                                                 .frg_airport_weather_page_metar_temperature);
        mMetarFlightRule = (TextView) root.findViewById(R.id
                                                                .frg_airport_weather_page_metar_rule);

        mMetarVisibilityLayout = (LinearLayout) root.findViewById(R.id.frg_airport_weather_page_metar_visibility_root);
        mMetarVisibility = (TextView) root.findViewById(R.id.frg_airport_weather_page_metar_visibility);

        mMetarCloudsLayout = (LinearLayout) root.findViewById(R.id.frg_airport_weather_page_metar_clouds_root);
        mMetarClouds = (TextView) root.findViewById(R.id.frg_airport_weather_page_metar_clouds);

        mMetarPressureLayout = (LinearLayout) root.findViewById(R.id.frg_airport_weather_page_metar_pressure_root);
        mMetarPressure = (TextView) root.findViewById(R.id.frg_airport_weather_page_metar_pressure);
    
        mMetarAlternate = (LinearLayout) root.findViewById(R.id.frg_airport_weather_page_metar_alternate);
        mMetarAlternateMessage = (TextView) root.findViewById(R.id.frg_airport_weather_page_metar_alternate_message);

        mTafDateTime = (TextView) root.findViewById(R.id
                                                            .frg_airport_weather_page_taf_datetime);
        mTaf = (TextView) root.findViewById(R.id.frg_airport_weather_page_taf);
        mTafEmpty = (TextView) root.findViewById(R.id.frg_airport_weather_page_taf_no_data);

        mWindsDateTime = (TextView) root.findViewById(R.id
                                                              .frg_airport_weather_page_wind_datetime);
        mWindsLayout = (LinearLayout) root.findViewById(R.id
                                                                .frg_airport_weather_page_wind_layout);
        mWindsEmpty = (TextView) root.findViewById(R.id.frg_airport_weather_page_wind_no_data);

        // Must stay after all the findViewById calls, because the constructor calls initViews,
        // which uses mRefreshBtn, mSwipeRefresh and mViewContent. A new presenter is made each
        // time the view is created.
        mPresenter = new AirportWeatherPresenterImpl(this, mAirportUrn);

        return root;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registers for job results and enqueues a fresh load, so the data is fetched again each
        // time the fragment starts.
        mPresenter.subscribeOnEvents();
    }

    @Override
    public void onStop()
    {
        // Unregistering before super.onStop means any result that runs afterwards is dropped by
        // the presenter's registration check.
        mPresenter.unSubscribeFromEvents();
        super.onStop();
    }

    @Override
    public void showLoadingProgress(final boolean show)
    {
        mSwipeRefresh.setRefreshing(show);
    }

    /**
     * Shows the page-wide placeholder and stops the spinner. The refresh flag is not used, and the
     * content's visibility is left as it was.
     */
    @Override
    public void showNoDataMessage(final boolean refresh)
    {
        mNoData.setVisibility(View.VISIBLE);
        showLoadingProgress(false);
    }

    @Override
    public void showNoInternetConnectionDialog()
    {
        // Passes the current lifecycle state together with the activity's fragment manager to the
        // dialog helper.
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getActivity()
                .getSupportFragmentManager());
    }

    @Override
    public void showWeather(final Weather weather)
    {
        mNoData.setVisibility(View.GONE);
        mViewContent.setVisibility(View.VISIBLE);

        // The header label is built from the weather's last-modified time, using the application
        // context rather than the fragment's.
        mUpdateText.setText(AirportsUtils.createAirportsDocsPageLastUpdateLabel(weather.getDateLastModify(),
                                                                  App.getAppContext()));

        // The sections are independent of each other, and each takes only the part of the weather
        // it needs.
        initMetarSection(weather);
        initMetarRawSection(weather.getMetarDecoded(), weather.getMetarRaw());
        initTafSection(weather.getTafDecoded(), weather.getTafRaw());
        initWindSection(weather.getWinds());
    }

    /**
     * Binds one inflated wind row; a new holder is made for each wind and is not kept after
     * binding.
     */
    public static class WindViewHolder
    {
        public final TextView mLevel;
        public final TextView mTemperature;
        public final TextView mDirectionAndSpeed;

        public WindViewHolder(View root)
        {
            mLevel = (TextView) root.findViewById(R.id.item_weather_wind_level);
            mTemperature = (TextView) root.findViewById(R.id.item_weather_wind_temperature);
            mDirectionAndSpeed = (TextView) root.findViewById(R.id
                                                                      .item_weather_wind_direction_and_speed);
        }

        public void bind(Wind wind)
        {
            mLevel.setText(AirportWeatherUtilsKt.createWindLevel(wind));
            mTemperature.setText(AirportWeatherUtilsKt.createWindTemperature(wind));
            // Units are fixed to KT here, unlike the METAR wind, which uses the units from the
            // report.
            mDirectionAndSpeed.setText(AirportWeatherUtilsKt.createWindDirectionAndSpeed(wind.getDir(), wind.getSpeed(),
                                                                   "KT"));
        }
    }
}
