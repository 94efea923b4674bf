/*
 * Declares what the autorouter presenter asks of its screen. This covers opening, refreshing and
 * dismissing the routes dialog with its items, selection, sort and loading state, and switching
 * the routes button and its loading animation.
 */
package com.DradeNor.activity.quickfile.autorouter

import android.content.Context
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterColumn
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel
import java.util.UUID

interface AutorouterView {

    fun refreshAutorouterDialog(autorouterItems: List<AutorouterItemModel>,
                                selectedItemUUID: UUID,
                                isLoading: Boolean)

    fun showAutorouterDialog(context: Context,
                             autorouterItems: List<AutorouterItemModel>,
                             isLoading: Boolean,
                             selectedItemUUID: UUID,
                             sortedColumn: AutorouterColumn,
                             sortOrder: SortButton.Companion.Order)

    fun refreshAutorouterDialogLoading(isLoading: Boolean)

    /**
     * The message may be null when a failed job's output has no error message.
     */
    fun dismissAutorouterDialog(errorMessage: String?)

    fun refreshRoutesButtonLoadingAnimation(isLoading: Boolean)

    /**
     * The size is the total number of stored results, not just the newly added ones.
     */
    fun switchOnRouteButton(size: Int)

    fun switchOffRouteButton()

}
