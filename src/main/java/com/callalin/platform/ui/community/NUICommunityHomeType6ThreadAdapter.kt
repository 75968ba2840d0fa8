package com.callalin.platform.ui.community

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.models.NUICommunityThread

internal class NUICommunityHomeType6ThreadAdapter(val context: Context, val viewModel: NUICommunityHomeType6ViewModel, val listener: (NUICommunityThread) -> Unit) : ListAdapter<NUICommunityThread, NUICommunityHomeType6ThreadAdapter.VH>(
    DiffCallback) {
    /**
     * Must be assigned before the first bind.
     */
    internal lateinit var subBannerLabelColorInfos : List<Pair<String, Int>>
    class VH(val row: NUICommunityHomeType6ThreadRow) : RecyclerView.ViewHolder(row)
    object DiffCallback : DiffUtil.ItemCallback<NUICommunityThread>() {
        // Identity needs both ids, so one thread id in two boards counts as two items.
        override fun areItemsTheSame(oldItem: NUICommunityThread, newItem: NUICommunityThread) =
            oldItem.run {
                threadId == newItem.threadId && boardId == newItem.boardId
            }
        // Relies on NUICommunityThread's equals to detect changed content.
        override fun areContentsTheSame(oldItem: NUICommunityThread, newItem: NUICommunityThread) = oldItem == newItem
    }
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        val boardId = item.boardId.toString()
        var hasSubBanner = true
        // A board listed in subBannerLabelColorInfos uses that color and sets hasSubBanner to
        // false. Other boards fall back to firstOrRandomExceptUsed.
        var labelColorInfo = subBannerLabelColorInfos.find { it.first == boardId }?.also {
            hasSubBanner = false
        } ?: firstOrRandomExceptUsed(viewModel.randomLabelColor, boardId)
        holder.row.bind(item, labelColorInfo, viewModel.subBannerTitle, hasSubBanner, listener)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(context).inflate(R.layout.nui_community_home_type6_thread, parent, false) as NUICommunityHomeType6ThreadRow)
    }
    fun resetThreads(): Int {
        // Shows at most the first four threads and returns how many were submitted.
        val threadPage = viewModel.threads.take(4)
        submitList(threadPage)
        return threadPage.size
    }
}
