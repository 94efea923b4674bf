/*
 * Renders each briefing-pack document as a list row that shows its title and an icon for its
 * upload state.
 */
package com.DradeNor.activity.briefing

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.DradeNor.R
import com.DradeNor.database.model.PlanDoc

internal class BPDocumentsAdapter(context: Context, textViewResourceId: Int, docs: List<PlanDoc>)
    : ArrayAdapter<PlanDoc>(context, textViewResourceId, docs) {

    private val inflater = LayoutInflater.from(context)

    /**
     * A fresh row is inflated on every call and convertView is never reused, hence the suppressed
     * ViewHolder warning.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val doc = getItem(position)
        val v = inflater.inflate(R.layout.briefing_pack_element, parent, false)

        val title = v.findViewById<TextView>(R.id.title)
        // The !! throws if getItem returns null for this position.
        title.text = doc!!.title

        val indicator = v.findViewById<ImageView>(R.id.indicator)
        val sync = doc.isSync

        // Any sync value other than the three known statuses falls back to the syncing icon.
        indicator.setImageResource(
                when (sync) {
                    PlanDoc.STATUS_NOT_SYNCED -> R.drawable._ic_bp_doc_not_synced
                    PlanDoc.STATUS_SYNCED     -> R.drawable._ic_bp_doc_synced
                    PlanDoc.STATUS_IS_SYNCING -> R.drawable._ic_bp_doc_syncing
                    else -> R.drawable._ic_bp_doc_syncing
                }
        )

        return v
    }

}
