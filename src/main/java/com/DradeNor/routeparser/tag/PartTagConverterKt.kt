/*
 * Turns parsed route parts into display tags, keeping input order. convertToTags dispatches on
 * each part's numeric type. Types 500 to 506 yield an identifier tag followed by one tag per
 * instruction. Type 513 yields enter-point tags, a remark tag and exit-point tags. Types 510, 511,
 * 512, 514 and 520 yield one tag taken from the route string. Stay endpoints go through
 * convertToTag, which points the identifier tag at the stay with a subtype, while their
 * instruction tags keep the endpoint.
 */
package com.DradeNor.routeparser.tag

import com.DradeNor.database.model.Airport
import unnamed.BaseStayPoint
import unnamed.CoordinatesPart
import unnamed.FlightRulesInstruction
import unnamed.PartRegex
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.SpeedAltitudeInstruction
import unnamed.StayPart
import utils.LogUtils
import utils.Utils

/**
 * Converts route parts into tags
 * */
fun convertToTags(parts: List<RoutePart>): List<TagRoutePart> {
    return mutableListOf<TagRoutePart>().apply {
        for (routePart in parts) {
            // Codes that are not listed fall to else, so those parts add no tags.
            when (routePart.type) {
                500 -> {
                    addAll(convertAirport(routePart))
                }
                501,
                502,
                503,
                505,
                506 -> {
                    addAll(convertPoint(routePart))
                }
                504 -> {
                    // This cast and the one for 513 throw ClassCastException when the part's class
                    // does not match its type code.
                    addAll(convertCoordinatesPoint(routePart as CoordinatesPart))
                }
                513 -> addAll(convertStayPoint(routePart as StayPart))
                520 -> {
                    // These types each give exactly one tag built from the full route string, and
                    // never any instruction tags.
                    add(TagRoutePart(routePart.toRouteString(), TagType.TYPE_UNKNOWN, routePart))
                }
                511,
                512 -> {
                    add(TagRoutePart(routePart.toRouteString(), TagType.TYPE_AIRWAY, routePart))
                }
                510 -> {
                    add(TagRoutePart(routePart.toRouteString(), TagType.TYPE_DCT, routePart))
                }
                514 -> {
                    add(TagRoutePart(routePart.toRouteString(), TagType.TYPE_SID_STAR, routePart))
                }
                else -> {}
            }
        }
    }
}

/**
 * Convert airport
 * */
private fun convertAirport(parent: RoutePart): List<TagRoutePart> {
    // Parts that are not IRoutePoint yield no tags at all, not even their instructions.
    if (parent !is IRoutePoint) return emptyList()
    val tags = mutableListOf<TagRoutePart>()
    // Throws ClassCastException if the point's original object is not an Airport.
    val airport = parent.original as Airport
    // Compares getLocation() with the stored lat/lon exactly. When both match, the tag uses
    // getAirportName and is IFR only for the string "IFR", with any other value giving VFR.
    // Otherwise a point tag with the icao code is used.
    if (airport.getLocation().latitude == airport.lat && airport.getLocation().longitude == airport.lon) {
        val typeIdentifier = when (airport.ifr) {
            "IFR" -> TagType.TYPE_AIRPORT_IFR
            else -> TagType.TYPE_AIRPORT_VFR
        }
        tags.add(TagRoutePart(airport.getAirportName(), typeIdentifier, parent))
    } else {
        val airportIdent = airport.icao
        tags.add(TagRoutePart(airportIdent, TagType.TYPE_POINT, parent))
    }

    tags.addAll(convertInstructions(parent, parent.instructions))
    return tags
}

private fun convertPoint(parent: RoutePart): List<TagRoutePart> {
    return convertPoint(parent, parent)
}

/**
 * tagNotifier becomes the parent of the identifier tag only; the instruction tags still reference
 * parent.
 */
private fun convertPoint(parent: RoutePart, tagNotifier: RoutePart, @TagSubType.VreItemSubType subType: Int = TagSubType.SUBTYPE_NONE): List<TagRoutePart> {
    if (parent !is IRoutePoint) return emptyList()
    val tags = mutableListOf<TagRoutePart>()

    // Only the first regex match is used, with surrounding double quotes stripped; when nothing
    // matches, a tag with empty text is still added.
    val matchResult = PartRegex.regex().find(parent.toRouteString())

    val pointIdent = matchResult?.let {
        it.value.trim('"')
    } ?: ""

    tags.add(TagRoutePart(pointIdent, TagType.TYPE_POINT, tagNotifier, subType))

    tags.addAll(convertInstructions(parent, parent.instructions))

    return tags
}

/**
 * Convert airport of a stay
 * */
private fun convertAirportForStay(parent: RoutePart, stay: StayPart, subType: Int): List<TagRoutePart> {
    // Same flow as convertAirport, except that the identifier tag points at the stay and carries
    // subType, while the instruction tags keep the airport part as parent.
    if (parent !is IRoutePoint) return emptyList()
    val tags = mutableListOf<TagRoutePart>()
    val airport = parent.original as Airport
    if (airport.getLocation().latitude == airport.lat && airport.getLocation().longitude == airport.lon) {
        val typeIdentifier = when (airport.ifr) {
            "IFR" -> TagType.TYPE_AIRPORT_IFR
            else -> TagType.TYPE_AIRPORT_VFR
        }
        tags.add(TagRoutePart(airport.getAirportName(), typeIdentifier, stay, subType))
    } else {
        val airportIdent = airport.icao
        tags.add(TagRoutePart(airportIdent, TagType.TYPE_POINT, stay, subType))
    }

    tags.addAll(convertInstructions(parent, parent.instructions))
    return tags
}

private fun convertCoordinatesPoint(parent: CoordinatesPart): List<TagRoutePart> {
    val tags = mutableListOf<TagRoutePart>()

    // Keeps only the text before the first slash, or the whole string when there is no slash,
    // before Utils trims the seconds.
    val coordinatesTrimmed = parent.toRouteString().substringBefore("/")
    val coordinateText = Utils.trimSecondsFromCoordinate(coordinatesTrimmed)
    tags.add(TagRoutePart(coordinateText, TagType.TYPE_POINT, parent, TagSubType.SUBTYPE_NONE))

    tags.addAll(convertInstructions(parent, parent.instructions))
    return tags
}

/**
 * Convert stay
 * */
private fun convertStayPoint(parent: StayPart): List<TagRoutePart> {
    // A stay that is missing either endpoint yields no tags, not even its remark.
    return if (parent.startPoint != null && parent.endPoint != null) {
        mutableListOf<TagRoutePart>().apply {
            // Tags come out as enter point, stay remark, exit point; each cast throws if an
            // endpoint is not a BaseStayPoint.
            addAll(convertToTag(parent.startPoint as BaseStayPoint, parent, TagSubType.SUBTYPE_STAY_ENTER_POINT))
            add(TagRoutePart(parent.remark, TagType.TYPE_STAY, parent))
            addAll(convertToTag(parent.endPoint as BaseStayPoint, parent, TagSubType.SUBTYPE_STAY_EXIT_POINT))
        }
    } else {
        emptyList()
    }
}

// convert not a series
fun convertToTag(part: RoutePart, stay: StayPart, @TagSubType.VreItemSubType subType: Int = TagSubType.SUBTYPE_NONE, ): List<TagRoutePart> {
    return when (part.type) {
        500 -> {
            convertAirportForStay(part, stay, subType)
        }
        501,
        502,
        503,
        505,
        506 -> {
            convertPoint(part, stay, subType)
        }
        504 -> {
            val tags = mutableListOf<TagRoutePart>()

            val coordinatesTrimmed = part.toRouteString().substringBefore("/")
            val coordinateText = Utils.trimSecondsFromCoordinate(coordinatesTrimmed)
            tags.add(TagRoutePart(coordinateText, TagType.TYPE_POINT, stay, subType))

            // Throws if a 504 part is not an IRoutePoint; its instruction tags keep the endpoint
            // as parent.
            val point = part as IRoutePoint
            tags.addAll(convertInstructions(point, point.instructions))
            tags
        }
        else -> {
            // Unlisted types get the default subtype and reference the part itself rather than the
            // stay.
            listOf(TagRoutePart(part.toRouteString(), TagType.TYPE_UNKNOWN, part))
        }
    }
}


private fun convertInstructions(parent: IRoutePoint, instructions: Map<Int, Any?>?): List<TagRoutePart> {
    if (instructions == null) return emptyList()
    val tags = mutableListOf<TagRoutePart>()

    // Tags follow the map's iteration order; a null value, or a value whose class does not match
    // its key, makes the cast throw.
    for (entry in instructions.entries) {
        when (entry.key) {
            1 -> {
                val instruction = (entry.value as SpeedAltitudeInstruction)
                // Only one trailing slash is removed, if present.
                val text = instruction.toString().removeSuffix("/")
                tags.add(TagRoutePart(text, TagType.TYPE_INSTRUCTION_FLIGHT_SPEED_LEVEL, parent))
            }
            2 -> {
                val instruction = (entry.value as FlightRulesInstruction)
                val text = instruction.toString().trim()
                tags.add(TagRoutePart(text, TagType.TYPE_INSTRUCTION_FLIGHT_RULES, parent))
            }
            else -> {
                // Any key other than 1 or 2 is only logged and adds no tag.
                LogUtils.LOGD("TagConverter", "Unknown instruction: ")
            }
        }
    }

    return tags
}

/**
 * Airport name: the ICAO code, or the first two words of the name when there is no ICAO code
 * */
private fun Airport.getAirportName(): String {
    // The name is used only when icao is empty and name is not. For example, "Big Sky Field" gives
    // "Big Sky " with a trailing space, because joinToString adds the separator before stopping at
    // the limit, while "Big Sky" stays unchanged.
    return if (this.icao.isEmpty() && this.name.isNotEmpty()) {
        this.name.split(" ").joinToString(" ", limit = 2, truncated = "")
    } else {
        this.icao
    }
}
