/*
 * Lists up to four threads from the type 6 view model and gives each row a label color pair chosen
 * by board. resetThreads hands the first four view-model threads to ListAdapter, which diffs them
 * against the list it already shows. subBannerLabelColorInfos must be set before any bind, since
 * it is lateinit. The extension at the end hands out pairs from viewModel.randomLabelColor to
 * boards in the order they are first seen.
 */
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
     * Pairs whose first value is a board id, matched against each thread's boardId as a string.
     */
    internal lateinit var subBannerLabelColorInfos : List<Pair<String, String>>
    class VH(val row: NUICommunityHomeType6ThreadRow) : RecyclerView.ViewHolder(row)
    object DiffCallback : DiffUtil.ItemCallback<NUICommunityThread>() {
        // Two threads are the same row only when both thread id and board id match; a change in
        // any other field then rebinds the row in place.
        override fun areItemsTheSame(oldItem: NUICommunityThread, newItem: NUICommunityThread) =
            oldItem.run {
                threadId == newItem.threadId && boardId == newItem.boardId
            }
        override fun areContentsTheSame(oldItem: NUICommunityThread, newItem: NUICommunityThread) = oldItem == newItem
    }
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        val boardId = item.boardId.toString()
        var hasSubBanner = true
        // A board listed in subBannerLabelColorInfos uses that pair and passes hasSubBanner as
        // false. Any other board keeps hasSubBanner true and takes a pair from
        // viewModel.randomLabelColor.
        var labelColorInfo = subBannerLabelColorInfos.find { it.first == boardId }?.also {
            hasSubBanner = false
        } ?: viewModel.randomLabelColor.firstOrRandomExceptUsed(boardId)
        holder.row.bind(item, labelColorInfo, viewModel.subBannerTitle, hasSubBanner, listener)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(context).inflate(R.layout.nui_community_home_type6_thread, parent, false) as NUICommunityHomeType6ThreadRow)
    }
    fun resetThreads(): Int {
        // The return value is the number of threads handed to submitList, from 0 to 4.
        val threadPage = viewModel.threads.take(4)
        submitList(threadPage)
        return threadPage.size
    }
}
/**
 * 지정된 key를 가진 항목을 반환하거나, 없으면 first가 비어 있는 첫 슬롯에 key를 부여해서 반환하고,
 * 그것도 없으면 무작위로 하나를 골라 반환합니다.
 */
internal fun MutableList<Pair<String, String>>.firstOrRandomExceptUsed(key: String): Pair<String, String> {
    // 1) 이미 동일한 key가 있으면 바로 반환
    firstOrNull { it.first == key }?.also { return it }

    // 2) first가 ""(미사용) 인 첫 슬롯을 하나 찾아서 key를 부여하고 반환
    val idx = indexOfFirst { it.first.isEmpty() }
    // Claiming a slot writes the key back into the list, so later calls for that key return the
    // same pair at step 1. With ["" to c1, "" to c2], key "7" claims c1, then key "9" claims c2.
    if (idx != -1) {
        val old = this[idx]
        // Past this point every slot holds a key. The random pick is not stored, so one board can
        // get different pairs on later binds, and on an empty list random() throws
        // NoSuchElementException.
        return Pair(key, old.second).also { this[idx] = it }
    }

    // 3) 빈 슬롯도 없으면 임의 선택
    return random()
}
