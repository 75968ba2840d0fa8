package com.callalin.platform.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerItemBinding

/**
 * NUISimpleRecycleritem for using RecyclerView Adapter.
 */
abstract class NUISimpleRecyclerItem<T> (itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * itemView must come from the layout behind NuiSimpleRecyclerItemBinding, because bind expects
     * that layout's views.
     */
    val binding: NuiSimpleRecyclerItemBinding = NuiSimpleRecyclerItemBinding.bind(itemView)

    /**
     * Binds the given item to this view holder.
     */
    abstract fun bind(item: T)
}
