/*
 * Tag text, type and subtype, tied to the route part it came from.
 */
package com.DradeNor.routeparser.tag

import unnamed.RoutePart

class TagRoutePart (val text: String, @TagType.VreItemType val type: Int, val parent: RoutePart, @TagSubType.VreItemSubType val subType: Int = TagSubType.SUBTYPE_NONE)
