/*
 * Bridges EventBus route and alternates events to a DrawRouteView. onStart subscribes and onStop
 * unsubscribes, and in between each event becomes a view call posted on uiHandler. Route parts and
 * the adep and ades points are converted to MapObjectInfo by MapObjectConverter, while
 * actionDrawAlternates takes values that are already MapObjectInfo. The action methods call the
 * view on the caller's thread, so only the event path switches threads.
 */
package com.DradeNor.map.features.route

import android.os.Handler
import com.DradeNor.activity.quickfile.event.EventClearAlternates
import com.DradeNor.activity.quickfile.event.EventDrawAlternates
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.map.features.route.events.EventClearRoute
import com.DradeNor.map.features.route.events.EventDrawRoute
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
class DrawRoutePresenterImpl(
    private val view: DrawRouteView<MapObjectInfo>,
) : DrawRoutePresenter<IRoutePoint, RoutePart>,
    DrawAlternatesPresenter<MapObjectInfo> {
    /**
     * Handler() binds to the Looper of the thread that constructs it, so the presenter must be
     * created on the thread the view expects. A thread without a Looper makes this constructor
     * throw.
     */
    private val uiHandler = Handler()

    override fun onStart() {
        // EventBus throws when the same subscriber registers twice, so repeated onStart calls are
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
    }

    override fun actionDrawAlternates(
        ades: MapObjectInfo,
        alt1Route: List<MapObjectInfo>?,
        alt2Route: List<MapObjectInfo>?,
        alt1: MapObjectInfo?,
        alt2: MapObjectInfo?,
    ) {
        view.onDrawAlternates(ades, alt1Route, alt2Route, alt1, alt2)
    }

    override fun actionUpdateAlternates() {
        view.onUpdateAlternates()
    }

    override fun actionCleanAlternates() {
        view.onCleanAlternates()
    }

    override fun actionDrawRoute(parts: List<RoutePart>, adep: IRoutePoint?, ades: IRoutePoint?) {
        view.onDrawRoute(
            MapObjectConverter.convertRoute(parts), MapObjectConverter.convertAdepAdes(adep),
            MapObjectConverter.convertAdepAdes(ades)
        )
    }

    override fun actionUpdateRoute() {
        view.onUpdateRoute()
    }

    override fun actionClearRoute() {
        view.onCleanRoute()
    }

    @Subscribe
    fun onEvent(event: EventDrawRoute) {
        // Here the conversion runs inside the posted block on the handler's thread, unlike in the
        // alternates event.
        uiHandler.post {
            actionDrawRoute(event.routeParts, event.adep, event.ades)
        }
    }

    @Subscribe
    fun onEvent(event: EventDrawAlternates) {
        val mapObjectAdes = MapObjectConverter.convertAdepAdes(event.ades)
        // Alternates need a destination, so when it converts to null the event is dropped, nothing
        // is posted and any alternates already drawn stay in place.
        if (mapObjectAdes != null) {
            val mapObjectAlt1Route =
                event.alt1RouteParts?.let { MapObjectConverter.convertRoute(it) }
            val mapObjectsAlt2Route =
                event.alt2RouteParts?.let { MapObjectConverter.convertRoute(it) }
            val alt1 = MapObjectConverter.convertAdepAdes(event.alt1)
            val alt2 = MapObjectConverter.convertAdepAdes(event.alt2)
            uiHandler.post {
                actionDrawAlternates(
                    mapObjectAdes,
                    mapObjectAlt1Route,
                    mapObjectsAlt2Route,
                    alt1,
                    alt2
                )
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventClearRoute) {
        uiHandler.post { actionClearRoute() }
    }

    @Subscribe
    fun onEvent(event: EventClearAlternates) {
        uiHandler.post { actionCleanAlternates() }
    }
}
