/*
 * Builds the floating tooltip cards for map markers: an AirBP card and a card for route points or
 * stay parts. Each builder inflates a layout into a new RelativeLayout and fills its text views
 * with the marker's data in the Exo fonts. It then hands the card to snapViewTo, which measures it
 * and places it on screen just above the geographic point, using the shared globe controller.
 * getName and getType turn the integer type codes of route parts into the display text used on the
 * cards.
 */
package screens.charts.utils;

import lorrevio.App;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.DecimalUtils;
import com.DradeNor.R;
import com.DradeNor.database.model.AirBP;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.Waypoint;
import com.DradeNor.globe.wg.WGControllerSingleton;
import com.DradeNor.routeparser_old.IRoutePart;
import com.mousebird.maply.Point2d;

import java.text.DecimalFormat;

import unnamed.AirportPart;
import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;
import unnamed.StayPart;
import unnamed.WaypointPart;

import utils.LogUtils;

public class CreatorUtils {

    public static final String TAG = "CreatorUtils";

    /**
     * Shared formatter for the coordinate text on tooltips, with two decimals, so 51.4779 becomes
     * "51.48".
     */
    public static final DecimalFormat df = new DecimalFormat("0.00", DecimalUtils.DECIMAL_FORMAT_SYMBOLS);
    /**
     * The fonts load from assets when the class first loads, so App.getAppContext() must already
     * return a context by then.
     */
    public static final Typeface customFontTypeRegular = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/exo_regular.otf");
    public static final Typeface customFontBold = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/exo_bold.otf");

    /**
     * Per-instance anti-aliased paint, which the constructor turns white.
     */
    public final Paint paintArwLabels = new Paint(Paint.ANTI_ALIAS_FLAG);


    public CreatorUtils() {
        this.paintArwLabels.setColor(Color.WHITE);
}

    /**
     * Returns null unless airBp is really an AirBP, since the card reads AirBP-only fields such as
     * hours, phone and fuel.
     */
    @Nullable
    public static ViewGroup createAirBpTooltip(@NonNull Context context, @NonNull final RoutePart airBp) {
        if(context == null || !(airBp instanceof AirBP)){
            LogUtils.LOGD(TAG, "createAirBpTooltip: can't create tooltip. All the parameters should be valid.");
            return null;
        }

        final AirBP currentAirBp = (AirBP) airBp;

        ViewGroup viewGroup = new RelativeLayout(context);

        // create and set container for views
        View card = ((LayoutInflater) App.getAppContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.dialog_bp, viewGroup, false);
        // The layout was inflated with viewGroup only as a source of layout params, not attached
        // to it, so it has to be added here.
        viewGroup.addView(card);

        TextView titleText = card.findViewById(R.id.title);
        titleText.setTypeface(customFontTypeRegular);
        // The title joins ICAO and name with one space, for example "EGLL Heathrow".
        titleText.setText(currentAirBp.getIcao() + " " + currentAirBp.getName());

        TextView workingHours = card.findViewById(R.id.working_hours);
        workingHours.setTypeface(customFontTypeRegular);
        workingHours.setText(currentAirBp.getHours());

        TextView phone = card.findViewById(R.id.phone);
        phone.setTypeface(customFontTypeRegular);
        phone.setText(currentAirBp.getCall());

        TextView fuel = card.findViewById(R.id.fuel);
        fuel.setTypeface(customFontTypeRegular);
        // setFuelType hides the field when the fuel value is empty, so a station without that fuel
        // shows a gap instead of a label.
        setFuelType(fuel, currentAirBp.getFuel());

        TextView avgas = card.findViewById(R.id.avgas);
        avgas.setTypeface(customFontTypeRegular);
        setFuelType(avgas, currentAirBp.getAvgas());


        ViewGroup piece = snapViewTo(viewGroup, currentAirBp.getLat(), currentAirBp.getLon());

        return piece;
    }

    /**
     * Accepts an IRoutePoint or a StayPart and returns null for anything else. A StayPart is
     * unwrapped only to find its location; the code, name and type text still come from the
     * routePart passed in.
     */
    @Nullable
    public static ViewGroup createToolTip(final Context context,
                                          final RoutePart routePart,
                                          final View.OnClickListener directToClickListener,
                                          final View.OnClickListener airportClickListener) {


        if (context == null || !(routePart instanceof IRoutePoint ||
                routePart instanceof StayPart)) {
            LogUtils.LOGD(TAG, "createToolTip: can't create tooltip. All the parameters should be valid.");
            return null;
        }

        IRoutePoint currentRoutePart;
        if (routePart instanceof StayPart)
            currentRoutePart = ((StayPart) routePart).getRoutePoint();
        else
            currentRoutePart = (IRoutePoint) routePart;

        double latitude = currentRoutePart.getLocation().getLatitude();
        // Only a negative value counts as south, so exactly 0.0 shows as N; the same rule gives W
        // for a negative longitude.
        String northSouth = latitude < 0.0D ? "S" : "N";

        double longitude = currentRoutePart.getLocation().getLongitude();
        String eastWest = longitude < 0.0D ? "W" : "E";


        ViewGroup viewGroup = new RelativeLayout(context);
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // This time the layout is inflated straight into viewGroup, which is why the lookups below
        // search viewGroup itself.
        LayoutInflater.from(App.getAppContext())
                .inflate(R.layout.dialog_waypoint, viewGroup, true);


        //get components for keeping data
        final View rootView = viewGroup.findViewById(R.id.dialog_waypoint_root);
        final TextView type = viewGroup.findViewById(R.id.type);
        final TextView code = viewGroup.findViewById(R.id.statusAirway);
        final TextView name = viewGroup.findViewById(R.id.name);
        final TextView coordinate = viewGroup.findViewById(R.id.coordinates);

        // set components with desired with ExoFonts
        type.setTypeface(customFontTypeRegular);
        code.setTypeface(customFontBold);
        name.setTypeface(customFontTypeRegular);
        coordinate.setTypeface(customFontTypeRegular);

        //set values to vustomizable views
        if (routePart instanceof AirportPart
                && routePart.getOriginal() instanceof Airport) {

            Airport airport = (Airport) routePart.getOriginal();
            if (!TextUtils.isEmpty(airport.getIcao()))
                code.setText(airport.getIcao());
            else
                code.setText("ZZZZ");

        } else {
            code.setText(routePart.toRouteString());
        }

        name.setText(getName(routePart));

        // Builds the text from absolute values plus hemisphere letters, so latitude -33.8688 and
        // longitude 151.2093 give "33.87°S/151.21°E".
        String coord = df.format(Math.abs(latitude)) + "°" + northSouth + "/" + df.format(Math.abs(longitude)) + "°" + eastWest;
        if (routePart instanceof WaypointPart
                && routePart.getOriginal() instanceof Waypoint) {

            Waypoint waypoint = (Waypoint) routePart.getOriginal();
            // A waypoint with a nonzero frequency shows that frequency in place of its
            // coordinates, so 114.5 is shown as "114.5".
            if (waypoint.getFrequency() != 0.0F)
                coord = String.valueOf(waypoint.getFrequency());

            type.setText(waypoint.getType());
        } else {
            // Parts that are not waypoints get their type label from the type code through
            // getType.
            type.setText(getType(routePart.getType()));
        }
        coordinate.setText(coord);

        // The direct-to button is shown on every route point card, and its click is passed to the
        // listener that was given.
        ImageButton directTo = viewGroup.findViewById(R.id.dialog_iv_direct_to);
        directTo.setVisibility(View.VISIBLE);
        directTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directToClickListener.onClick(v);
            }
        });

        // 500 is the airport type
        if (500 == routePart.getType()) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    airportClickListener.onClick(v);
                }
            });
        }

        return snapViewTo(viewGroup, latitude, longitude);
    }

    /**
     * Returns the route string for a StayPart and null when the part wraps no original object.
     * Otherwise it picks by type code: 500 casts the original to Airport, 501-503, 505 and 506
     * cast it to IRoutePart, 504 uses the route string, and any other code gives "". The original
     * must match its type code, or the cast throws ClassCastException.
     */
    public static String getName(RoutePart routePart) {
        String name;

        if (routePart instanceof StayPart) {
            name = routePart.toRouteString();

        } else if (routePart.getOriginal() == null) {
            name = null;

        } else {

            switch (routePart.getType()) {
                case 500:
                    name = ((Airport) routePart.getOriginal()).getName();
                    break;
                case 501:
                case 502:
                case 503:
                case 505:
                case 506:
                    name = ((IRoutePart) routePart.getOriginal()).getName();
                    break;
                case 504:
                    name = routePart.toRouteString();
                    break;
                default:
                    name = "";
                    break;

            }
        }

        return name;
    }

    /**
     * @param text     field for showing data about fuel
     * @param fuelType IF this value is null or empty no data to show
     */
    public static void setFuelType(TextView text, String fuelType) {
        if (TextUtils.isEmpty(fuelType)) {
            text.setVisibility(View.INVISIBLE);
        } else {
            text.setText(fuelType);
        }

        text.setText(fuelType);
    }

    /**
     * Measures the card with UNSPECIFIED specs to get its natural size, then turns the point into
     * screen coordinates; Point2d.FromDegrees takes longitude first. The card is centred
     * horizontally, and its bottom edge sits on the point. For example, a 200x80 card at screen
     * point (500, 300) is placed at x 400 and y 220.
     */
    public static ViewGroup snapViewTo(ViewGroup card, double latitude, double longitude) {
        card.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        float width = card.getMeasuredWidth();
        float height = card.getMeasuredHeight();

        Point2d cardLocationScreenPos = WGControllerSingleton.getInstance().getGlobeController()
                .screenPointFromGeo(Point2d.FromDegrees(longitude, latitude));

        card.setX((float) (cardLocationScreenPos.getX() - width / 2.0));
        card.setY((float) (cardLocationScreenPos.getY() - height));
        card.setVisibility(View.VISIBLE);

        return card;
    }

    /**
     * Maps type codes to card labels. Codes 500 and 505 both give "AIRPORT", 501 and 506 both give
     * "WAYPOINT", and any unknown code gives an empty string.
     */
    public static String getType(int type) {
        switch (type) {
            // Creating names for markers
            case 500:
            case 505:
                return "AIRPORT";
            case 501:
            case 506:
                return "WAYPOINT";
            case 503:
                return "VRP WAYPOINT";
            case 502:
                return "USER WAYPOINT";
            case 511:
                return "AIRWAY";
            case 512:
                return "AIRWAY NAT";
            case 513:
                return "STAY WAYPOINT";
            case 510:
                return "DCT";
            case 514:
                return "SID STAR";
            case 530:
                return "AIRBP";
            case 504:
                return "COORDINATES";
            case 521:
                return "DISCONTINUE POINT";
            case 522:
                return "DISCONTINUE SEGMENT";

            default:
                return "";
        }
    }
}
