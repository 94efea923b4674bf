/*
 * Holder for a loading row; it binds no data and needs no views.
 */
package com.DradeNor.activity.quickfile.autorouter.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
