/*
 * Shows a list of NUITermsRecyclerItem as rows with a checkbox, a linked description and an arrow
 * button. onBindViewHolder hands each item to the holder's bind, which subscribes the holder to
 * the item's property and checked changes and draws the item's current state. Checkbox taps set
 * item.checked, and taps on the description or the arrow report the item's id to that item's
 * termsItemClickListener. onViewRecycled calls unbind to detach the holder, and isUpdatingCheckbox
 * keeps programmatic checkbox changes from flowing back into the item.
 */
package com.callalin.platform.ui.auth.terms.view.adapter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsCheckedChangeListener
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsRecyclerItem
import com.callalin.platform.ui.databinding.NuiTermsRecyclerItemBinding

class NUITermsAdapter : ListAdapter<NUITermsRecyclerItem, NUITermsAdapter.NUITermsViewHolder>(diffUtil) {

    class NUITermsViewHolder(
        private val binding: NuiTermsRecyclerItemBinding
    ) : RecyclerView.ViewHolder(binding.root), NUITermsRecyclerItem.NUITermsPropertyChangeListener, NUITermsCheckedChangeListener {

        /**
         * Null before the first bind and after unbind. While it is null, checkbox taps and row
         * clicks do nothing.
         */
        private var currentUITermsItem: NUITermsRecyclerItem? = null
        /**
         * True only inside updateCheckBox, so the checkbox listener ignores the change it causes.
         */
        private var isUpdatingCheckbox: Boolean = false

        init {
            // Link spans in the description need LinkMovementMethod to react to taps.
            binding.description.movementMethod = LinkMovementMethod.getInstance()
            binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
                // Skip changes made programmatically by updateCheckBox
                if (!isUpdatingCheckbox) {
                    currentUITermsItem?.let { item ->
                        if (item.checked != isChecked) {
                            // Assigns only when the value actually differs from the item's current
                            // state.
                            item.checked = isChecked
                        }
                    }
                }
            }
            // Both the description and the arrow lead to the same click report.
            binding.description.setOnClickListener {
                notifyItemClickEvent()
            }
            binding.arrowButton.setOnClickListener {
                notifyItemClickEvent()
            }
        }

        /**
         * Does nothing when no item is bound or the item has no termsItemClickListener. Otherwise
         * it passes only the item's id.
         */
        private fun notifyItemClickEvent() {
            currentUITermsItem?.also {
                it.termsItemClickListener?.onClickTerms(it.id)
            }
        }

        /**
         * Raising the flag around the assignment stops the checkbox listener from copying an
         * item-driven change back into item.checked.
         */
        private fun updateCheckBox(item: NUITermsRecyclerItem) {
            isUpdatingCheckbox = true
            binding.checkBox.isChecked = item.checked
            isUpdatingCheckbox = false
        }

        private fun updateDescription(item: NUITermsRecyclerItem) {
            binding.description.text = item.description
        }

        private fun updateEnabledState(item: NUITermsRecyclerItem) {
            binding.checkBox.isEnabled = item.enabled
            binding.description.isEnabled = item.enabled
        }

        /**
         * Used on bind to draw every field. Later changes arrive one property at a time through
         * the callbacks.
         */
        private fun updateUI(item: NUITermsRecyclerItem) {
            updateCheckBox(item)
            updateEnabledState(item)
            updateDescription(item)
        }

        fun bind(termsItem: NUITermsRecyclerItem) {
            ToyLog.dd("bind: termsId=${termsItem.id}, checked=${termsItem.checked}")

            // A visible holder can be rebound without being recycled first. Removing both
            // listeners from the previous item keeps this holder from tracking two items. Until
            // the assignment at the end, currentUITermsItem still holds that old item, but
            // updateUI's checkbox write is suppressed by the flag, so the old item stays
            // unchanged.
            currentUITermsItem?.also {
                ToyLog.i(Authentication.TERMS, "[NUITermsAdapter] currentTermsItem reference already exist!")
                it.removePropertyChangeListener(this)
                it.removeCheckedChangeListener(this)
            }
            termsItem.addPropertyChangeListener(this)
            termsItem.addCheckedChangeListener(this, NUITermsCheckedChangeListener.Priority.HIGH)

            updateUI(termsItem)
            currentUITermsItem = termsItem
        }

        /**
         * Routed through updateCheckBox so the checkbox shows the item's value without writing it
         * back.
         */
        override fun onCheckedChanged(item: NUITermsRecyclerItem, isChecked: Boolean) {
            updateCheckBox(item)
        }

        /**
         * ENABLED toggles the enabled flag of the checkbox and description together, and
         * DESCRIPTION swaps only the text.
         */
        override fun onPropertyChanged(item: NUITermsRecyclerItem, property: NUITermsRecyclerItem.PropertyType) {
            when (property) {
                NUITermsRecyclerItem.PropertyType.ENABLED -> updateEnabledState(item)
                NUITermsRecyclerItem.PropertyType.DESCRIPTION -> updateDescription(item)
            }
        }

        /**
         * After recycling, item changes stop reaching these views, and taps or clicks on the row
         * no longer act on the old item.
         */
        fun unbind() {
            currentUITermsItem?.also {
                it.removePropertyChangeListener(this)
                it.removeCheckedChangeListener(this)
            }
            currentUITermsItem = null
        }
    }

    companion object {
        /**
         * Rows count as the same when ids match. Contents also compare checked, enabled and the
         * description's characters, so for the same id a change from enabled true to false rebinds
         * that row, while an equal description held in a new CharSequence object does not.
         */
        val diffUtil = object : DiffUtil.ItemCallback<NUITermsRecyclerItem>() {
            override fun areItemsTheSame(oldItem: NUITermsRecyclerItem, newItem: NUITermsRecyclerItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: NUITermsRecyclerItem, newItem: NUITermsRecyclerItem): Boolean {
                return oldItem.id == newItem.id &&
                    oldItem.checked == newItem.checked &&
                    oldItem.enabled == newItem.enabled &&
                    oldItem.description.contentEquals(newItem.description)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUITermsViewHolder {
        // attachToRoot is false since RecyclerView attaches the row.
        val binding = NuiTermsRecyclerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NUITermsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NUITermsViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * unbind runs after the base call, detaching the holder from its item before reuse.
     */
    override fun onViewRecycled(holder: NUITermsViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }
}
