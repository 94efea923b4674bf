/*
 * Declares the callbacks an autorouter screen sends to its lifecycle-aware presenter: screen
 * lifecycle, opening and closing the routes dialog with its sort, picking a route, and starting or
 * stopping route loading.
 */
package com.DradeNor.activity.quickfile.autorouter

import androidx.lifecycle.LifecycleOwner
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterColumn
import java.util.UUID

interface AutorouterPresenter : LifecycleOwner {

    fun onResume()

    fun onStart()

    fun onStop()

    fun onActionSelectRoute(selectedItemUUID: UUID)

    fun onActionClickRoutes()

    fun showRoutingDialog()

    fun onActionHideDialog(sortColumn: AutorouterColumn, sortOrder: SortButton.Companion.Order)

    fun onActionStartLoading()

    fun onActionStopLoading()
}
