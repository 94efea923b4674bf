/*
 * Builds the header shown for a route element. generateData picks a builder by the element's
 * runtime type, and each builder fills a TitleData with a title, an alternate title, up to two
 * subtitles and an icon. Identifiers come from the wrapped database object (Airport, Waypoint) or
 * from the element's route string, and locations are turned into text by
 * CoordinatesUtils.formatCoordinates. Stay elements call generateData again on the point they wrap
 * and change only the subtitles. The object holds no state, so calls can come in any order.
 */
package com.DradeNor.activity.quickfile.vre.dialogs.title

import lorrevio.App
import com.DradeNor.R
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.Waypoint
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator
import com.DradeNor.globe.wg.layers.view.WaypointMarkerCreator
import com.DradeNor.map.features.route.AirportIconType
import com.DradeNor.map.features.route.WaypointIconTypes
import screens.charts.CoordinatesUtils
import unnamed.AirportBDPart
import unnamed.AirportPart
import unnamed.AirwayPart
import unnamed.BaseStayPoint
import unnamed.CoordinatesPart
import unnamed.DctOperation
import unnamed.RoutePart
import unnamed.SidStarPart
import unnamed.StayPart
import unnamed.UnknownPart
import unnamed.UnknownPoint
import unnamed.UserWaypointPart
import unnamed.VrpWaypointPart
import unnamed.WaypointBDPart
import unnamed.WaypointPart
import utils.Utils

object TitleDataGenerator {
    /**
     * The when takes the first branch whose type check passes. If a part is an instance of more
     * than one listed type, the higher branch wins, so reordering branches changes the result for
     * such parts. Types not listed fall through to empty texts and
     * WaypointMarkerCreator.getIcon(3).
     */
    fun generateData(part: RoutePart): TitleData {
        return when {
            part is DctOperation -> getDCTTitleData()
            part is AirportPart -> getAirportTitleData(part)
            part is WaypointPart -> getWaypointTitleData(part)
            part is VrpWaypointPart -> getVrpWaypointTitleData(part)
            part is UserWaypointPart -> getUserWaypointTitleData(part)
            part is CoordinatesPart -> getCoordinatesTitleData(part)
            part is AirportBDPart -> getAirportBDTitleData(part)
            part is WaypointBDPart -> getWaypointBDTitleData(part)
            part is BaseStayPoint -> getBaseStayPointTitleData(part)
            part is StayPart -> getStayPointTitleData(part)
            part is UnknownPart -> getUnknownPartTitleData(part)
            part is UnknownPoint -> getUnknownPointTitleData(part)
            part is AirwayPart -> getAirwayTitleData(part)
            part is SidStarPart -> getSidStarTitleData(part)
            else -> TitleData(
                title = "",
                alternateTitle = "",
                subTitle1 = "",
                icon = WaypointMarkerCreator.getIcon(3)
            )
        }
    }

    /**
     * Texts come from string resources, so they follow the app's locale. No location is shown, so
     * subTitle1 is empty.
     */
    private fun getDCTTitleData(): TitleData {
        return TitleData(
            title = App.getAppContext().getString(R.string.lbl_dct),
            alternateTitle = App.getAppContext().getString(R.string.lbl_direct_to),
            subTitle1 = "",
            icon = WaypointMarkerCreator.getDirectToIcon()
        )
    }

    /**
     * original must be an Airport, or the cast throws ClassCastException. Missing codes become
     * dashes: icao ABCD with an empty iata gives "ABCD / ---", and both empty give "---- / ---".
     * The name fills both the alternate title and subTitle1, and the location goes to subTitle2.
     */
    private fun getAirportTitleData(airportPart: AirportPart): TitleData {
        return (airportPart.original as Airport).run {
            val icaoIata = (if (icao.isNotEmpty()) icao else "----") + " / " + (if (iata.isNotEmpty()) iata else "---")
            TitleData(
                title = icaoIata,
                alternateTitle = name,
                subTitle1 = name,
                subTitle2 = CoordinatesUtils.formatCoordinates(getLocation()),
                icon = AirportMarkerCreator.getIcon(AirportIconType.getAirportIconType(this))
            )
        }
    }

    /**
     * The ident is the route string's text before the first slash, with surrounding double quotes
     * then trimmed. For example, the route string "ABC"/X is cut to "ABC" and then trimmed to ABC.
     */
    private fun getAirportBDTitleData(airportBD: AirportBDPart): TitleData {
        val ident = airportBD.toRouteString().substringBefore("/").trim('"')
        return TitleData(
            title = ident,
            alternateTitle = "",
            subTitle1 = CoordinatesUtils.formatCoordinates(airportBD.location),
            icon = WaypointMarkerCreator.getCoordinatesIcon()
        )
    }

    /**
     * original must be a Waypoint, or the cast throws. Here quotes are trimmed before cutting at
     * the slash, the reverse of the route-string builders, so an ident ABC/1 yields ABC. The
     * alternate title joins ident and type with two spaces.
     */
    private fun getWaypointTitleData(waypointPart: WaypointPart): TitleData {
        return (waypointPart.original as Waypoint).run {
            val ident = this.ident.trim('"').substringBefore("/")
            val identType = "$ident  $type"
            TitleData(
                title = ident,
                alternateTitle = identType,
                subTitle1 = CoordinatesUtils.formatCoordinates(location),
                icon = WaypointMarkerCreator.getIcon(WaypointIconTypes.getWaypointIconType(this))
            )
        }
    }

    /**
     * Uses the same ident rule as getAirportBDTitleData, with the coordinates icon.
     */
    private fun getWaypointBDTitleData(waypointBD: WaypointBDPart): TitleData {
        val ident = waypointBD.toRouteString().substringBefore("/").trim('"')
        return TitleData(
            title = ident,
            alternateTitle = "",
            subTitle1 = CoordinatesUtils.formatCoordinates(waypointBD.location),
            icon = WaypointMarkerCreator.getCoordinatesIcon()
        )
    }

    /**
     * The whole route string is the title, with no slash cutting, and no coordinates are shown.
     */
    private fun getAirwayTitleData(airway: AirwayPart): TitleData {
        val ident = airway.toRouteString()
        return TitleData(
            title = ident,
            alternateTitle = "AIRWAY",
            subTitle1 = "",
            icon = WaypointMarkerCreator.getAirwayIcon()
        )
    }

    /**
     * The bare ident is the title and the same ident with a VRP suffix is the alternate title, for
     * example ABC and ABC VRP.
     */
    private fun getVrpWaypointTitleData(vrpWaypoint: VrpWaypointPart): TitleData {
        val ident = vrpWaypoint.toRouteString().substringBefore("/").trim('"')
        val title = ident + " VRP"
        return TitleData(
            title = ident,
            alternateTitle = title,
            subTitle1 = CoordinatesUtils.formatCoordinates(vrpWaypoint.location),
            icon = WaypointMarkerCreator.getIcon(32)
        )
    }

    private fun getUserWaypointTitleData(userWaypoint: UserWaypointPart): TitleData {
        val ident = userWaypoint.toRouteString().substringBefore("/").trim('"')
        return TitleData(
            title = ident,
            alternateTitle = "USER WAYPOINT",
            subTitle1 = CoordinatesUtils.formatCoordinates(userWaypoint.location),
            icon = WaypointMarkerCreator.getIcon(16)
        )
    }

    /**
     * The title is the formatted location passed through Utils.trimSecondsFromCoordinate, so no
     * subtitle repeats the coordinates.
     */
    private fun getCoordinatesTitleData(coordinates: CoordinatesPart): TitleData {
        val ident =
            Utils.trimSecondsFromCoordinate(CoordinatesUtils.formatCoordinates(coordinates.location))
        return TitleData(
            title = ident,
            alternateTitle = "",
            subTitle1 = "",
            icon = WaypointMarkerCreator.getCoordinatesIcon()
        )
    }

    /**
     * Delegates to generateData on the wrapped point, so the result follows that point's branch.
     * It recurses again if the point is itself a BaseStayPoint. Only subTitle2 is replaced, with
     * this stay point's own location.
     */
    private fun getBaseStayPointTitleData(baseStayPoint: BaseStayPoint): TitleData {
        val targetTitleData = generateData(baseStayPoint.point)
        return TitleData(
            title = targetTitleData.title,
            alternateTitle = targetTitleData.alternateTitle,
            subTitle1 = targetTitleData.subTitle1,
            subTitle2 = CoordinatesUtils.formatCoordinates(baseStayPoint.location),
            icon = targetTitleData.icon
        )
    }

    /**
     * routePoint must be a BaseStayPoint, or the cast throws. Title, alternate title and icon come
     * from the wrapped point, while the subtitles describe the stay. For example, stayPointId 2
     * and duration 45 give STAY2/45, and a null remark gives an empty subTitle2.
     */
    private fun getStayPointTitleData(stay: StayPart): TitleData {
        val targetTitleData = generateData((stay.routePoint as BaseStayPoint).point)
        return TitleData(
            title = targetTitleData.title,
            alternateTitle = targetTitleData.alternateTitle,
            subTitle1 = "STAY${stay.stayPointId}/${stay.duration}",
            subTitle2 = stay.remark ?: "",
            icon = targetTitleData.icon
        )
    }

    /**
     * Shows the raw route string with a fixed not-found prompt and the close icon.
     * getUnknownPointTitleData builds the same data for UnknownPoint.
     */
    private fun getUnknownPartTitleData(unknown: UnknownPart): TitleData {
        val ident = unknown.toRouteString()
        return TitleData(
            title = ident,
            alternateTitle = "OBJECT NOT FOUND",
            subTitle1 = "PLEASE INSERT CORRECT ONE",
            icon = WaypointMarkerCreator.getCloseIcon()
        )
    }

    private fun getUnknownPointTitleData(unknownPoint: UnknownPoint): TitleData {
        val ident = unknownPoint.toRouteString()
        return TitleData(
            title = ident,
            alternateTitle = "OBJECT NOT FOUND",
            subTitle1 = "PLEASE INSERT CORRECT ONE",
            icon = WaypointMarkerCreator.getCloseIcon()
        )
    }

    /**
     * isSid picks both the label and the icon, and any part that is not a SID is shown as a STAR.
     */
    private fun getSidStarTitleData(sidStar: SidStarPart): TitleData {
        val ident = sidStar.toRouteString()
        return TitleData(
            title = ident,
            alternateTitle = if (sidStar.isSid()) "SID" else "STAR",
            subTitle1 = "",
            icon = if (sidStar.isSid()) WaypointMarkerCreator.getSidIcon() else WaypointMarkerCreator.getStarIcon()
        )
    }
}
