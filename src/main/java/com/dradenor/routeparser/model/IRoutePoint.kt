package com.dradenor.routeparser.model

/**
 * The route point type under the name the quick-file dialogs declare their callbacks with.
 */
typealias IRoutePoint = unnamed.RoutePoint2
