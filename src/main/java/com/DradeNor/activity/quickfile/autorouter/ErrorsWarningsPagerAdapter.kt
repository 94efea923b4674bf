/*
 * Builds a tabbed pager of autorouter messages with one page per non-empty list, always in the
 * order validation, errors/warnings, remarks, each titled from a string resource. When the pager
 * asks for a page, instantiateItem inflates a RecyclerView, gives it a vertical layout and a
 * divider, and fills it through the nested ErrorsWarningsAdapter, which shows one TextView per
 * string. The page view itself is the key object, so isViewFromObject and destroyItem work
 * directly on it.
 */
package com.DradeNor.activity.quickfile.autorouter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.DradeNor.R

class ErrorsWarningsPagerAdapter(
        private val context: Context,
        validationErrors: List<String>,
        errorsWarnings: List<String>,
        atcRemarks: List<String>
) : PagerAdapter() {

    private data class PageContent(
            val value: List<String>,
            val title: String
    )

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Empty lists get no tab, so positions shift. With only errorsWarnings and atcRemarks
     * non-empty, position 0 is errors/warnings and position 1 is remarks. With all three empty,
     * getCount returns 0.
     */
    private val pagesContent: List<PageContent> = mutableListOf<PageContent>().apply {
        if (validationErrors.isNotEmpty()) {
            add(PageContent(validationErrors, context.getString(R.string.lbl_autorouter_dialog_tab_validation)))
        }
        if (errorsWarnings.isNotEmpty()) {
            add(PageContent(errorsWarnings, context.getString(R.string.lbl_autorouter_dialog_tab_error_warnings)))
        }
        if (atcRemarks.isNotEmpty()) {
            add(PageContent(atcRemarks, context.getString(R.string.lbl_autorouter_dialog_tab_remarks)))
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the RecyclerView itself as the key, so a page matches only its
        // own view.
        return view == obj
    }

    override fun getCount(): Int {
        return pagesContent.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pagesContent[position].title
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val recyclerView = layoutInflater
                .inflate(R.layout.item_autorouter_errors_warnings_page, collection, false) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = ErrorsWarningsAdapter(layoutInflater, pagesContent[position].value)
        DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            // If the drawable cannot be loaded, the decoration keeps its default divider.
            ContextCompat.getDrawable(context, R.drawable.list_item_divider_dark_grey_one)?.let { drawable ->
                setDrawable(drawable)
            }
            recyclerView.addItemDecoration(this)
        }
        collection.addView(recyclerView)
        return recyclerView
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // The key object is the view returned by instantiateItem, so this cast holds for every
        // page this adapter created.
        collection.removeView(view as View)
    }

    private class ErrorsWarningsAdapter(
            private val layoutInflater: LayoutInflater,
            private val errorsWarnings: List<String>
    ) : RecyclerView.Adapter<ErrorsWarningsAdapter.ItemViewHolder>() {

        class ItemViewHolder(private val errorWarningView: TextView) : RecyclerView.ViewHolder(errorWarningView) {

            fun bindView(errorWarning: String) {
                errorWarningView.text = errorWarning
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(layoutInflater.inflate(
                    R.layout.item_autorouter_errors_warnings_page_item, parent, false) as TextView)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bindView(errorsWarnings[position])
        }

        override fun getItemCount(): Int {
            return errorsWarnings.size
        }

    }
}
