package com.callalin.platform.ui.push

import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The push menu's rows: each a title, a description and a switch; a tap on the switch goes to the
 * [itemClickListener].
 */
class NUIAdInformationListAdapter(
    var itemList: MutableList<NUIAdInformationItem>,
    private val itemClickListener: ItemClickListener,
) : RecyclerView.Adapter<NUIAdInformationListAdapter.ViewHolder>() {

    fun interface ItemClickListener {
        fun onClickItem(v: CompoundButton?, adInformationItem: NUIAdInformationItem)
    }

    class ViewHolder(val row: LinearLayout, val title: TextView, val description: TextView, val switch: Switch) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val title = TextView(context).also { texts.addView(it) }
        val description = TextView(context).also { texts.addView(it) }
        val switch = Switch(context)
        val row = LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(switch)
        }
        return ViewHolder(row, title, description, switch)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.title.text = item.title
        holder.description.text = item.description
        holder.switch.isChecked = item.isChecked
        holder.switch.isEnabled = item.isEnabled
        holder.switch.setOnClickListener { itemClickListener.onClickItem(it as CompoundButton, itemList[holder.bindingAdapterPosition]) }
    }

    override fun getItemCount() = itemList.size
}
