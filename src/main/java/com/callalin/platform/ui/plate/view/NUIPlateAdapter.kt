/*
 * Shows a list of NUIRecipe entries as RecyclerView rows with each recipe's icon and title, and
 * hands a tapped row's recipe to the constructor's onClick lambda. ListAdapter diffs each
 * submitted list through DiffCallback. onCreateViewHolder gives every PlateViewHolder that same
 * lambda, and onBindViewHolder pushes the item at a position into its holder.
 */
package com.callalin.platform.ui.plate.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.base.setOnSwallowClickListener
import com.callalin.platform.ui.databinding.NuiBasePlateRecipeItemBinding
import com.callalin.platform.ui.plate.model.NUIRecipe

class NUIPlateAdapter(
    private val onClick: (NUIRecipe) -> Unit,
) : ListAdapter<NUIRecipe, NUIPlateAdapter.PlateViewHolder>(DiffCallback()) {

    override fun onBindViewHolder(holder: PlateViewHolder, position: Int) {
        val item: NUIRecipe = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlateViewHolder {
        val itemBinding = NuiBasePlateRecipeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlateViewHolder(itemBinding, onClick)
    }

    class PlateViewHolder(private val binding: NuiBasePlateRecipeItemBinding, private val onClick: (NUIRecipe) -> Unit)
        : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set on every bind, so the click listener registered once in init reports whichever
         * recipe the recycled holder shows now; a click before the first bind would read an
         * uninitialized lateinit.
         */
        private lateinit var recipe: NUIRecipe

        init {
            binding.root.setOnSwallowClickListener { onClick.invoke(recipe) }
        }

        fun bind(recipe: NUIRecipe) {
            this.recipe = recipe
            binding.icon.setImageResource(recipe.icon)
            binding.title.setText(recipe.title)
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<NUIRecipe>() {
        /**
         * Rows are matched by id, and a matched row is rebound only when equals reports a change.
         */
        override fun areItemsTheSame(oldItem: NUIRecipe, newItem: NUIRecipe): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: NUIRecipe, newItem: NUIRecipe): Boolean = oldItem == newItem
    }
}
