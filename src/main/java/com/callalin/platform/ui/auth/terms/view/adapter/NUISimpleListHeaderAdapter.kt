/*
 * Shows a list of CharSequence values as rows with a single header text. ListAdapter diffs each
 * submitted list with diffUtil, and onBindViewHolder puts the text at each position into the
 * holder's text view, so the holder keeps no state between binds.
 */
package com.callalin.platform.ui.auth.terms.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Objects
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.databinding.NuiSimpleListHeaderItemBinding

class NUISimpleListHeaderAdapter : ListAdapter<CharSequence, NUISimpleListHeaderAdapter.NUISimpleHeaderViewHolder>(
    diffUtil
) {
    class NUISimpleHeaderViewHolder(
        val binding: NuiSimpleListHeaderItemBinding
    ) : RecyclerView.ViewHolder(binding.root){

        fun updateView(text: CharSequence) {
            ToyLog.dd("updateView:$text")
            binding.simpleHeaderDescription.text = text
        }
    }

    companion object {
        /**
         * areItemsTheSame compares references, so an equal text held in a different object counts
         * as a different item and shows as a removal plus an insertion rather than an in-place
         * update. areContentsTheSame uses Objects.equal, which accepts null and otherwise calls
         * equals.
         */
        val diffUtil = object : DiffUtil.ItemCallback<CharSequence>() {
            override fun areItemsTheSame(oldItem: CharSequence, newItem: CharSequence): Boolean {
                return oldItem === newItem
            }

            override fun areContentsTheSame(oldItem: CharSequence, newItem: CharSequence): Boolean {
                return Objects.equal(oldItem, newItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUISimpleHeaderViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        val binding = NuiSimpleListHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NUISimpleHeaderViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NUISimpleHeaderViewHolder, position: Int) {
        val item = getItem(position)
        holder.updateView(item)
    }
}
