/*
 * Builds a fixed four-row home screen: main banner, sub banner, thread title and thread list, in
 * that order. getItemViewType turns a position into an NUIType code, and onCreateViewHolder turns
 * that code back into the enum to build the matching NUIHomeType4ViewHolder subclass, all sharing
 * one view model. onBindViewHolder does nothing, so whatever a row shows is set up when its holder
 * is constructed.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.callalin.npaccount.databinding.NuiCommunityMainBannerViewBinding
import com.callalin.npaccount.databinding.NuiCommunitySubBannerViewBinding
import com.callalin.npaccount.databinding.NuiCommunityThreadListViewType4Binding
import com.callalin.npaccount.databinding.NuiCommunityThreadTitleViewBinding

import com.callalin.platform.ui.community.NUICommunityHomeType4ViewModel

internal class NUICommunityHomeType4Adapter constructor(
    private val viewModel: NUICommunityHomeType4ViewModel
) : RecyclerView.Adapter<NUIHomeType4ViewHolder>() {


    companion object {
        /**
         * Positions 3 and above all map to THREAD_LIST, so a larger value would only add repeated
         * thread-list rows.
         */
        private const val ITEM_COUNT = 4
    }

    /**
     * The code is the int that RecyclerView carries as the view type between getItemViewType and
     * onCreateViewHolder.
     */
    private enum class NUIType(val code: Int) {
        MAIN_BANNER(0),
        SUB_BANNER(1),
        THREAD_TITLE(2),
        THREAD_LIST(3);

        companion object {
            /**
             * Scans all values and returns null for any code outside 0..3.
             */
            fun valueOrNullOf(code: Int): NUIType? {
                return NUIType.values().firstOrNull {
                    it.code == code
                }
            }
        }
    }

    /**
     * Position equals code for the first three rows; for example position 3, or any higher one,
     * yields THREAD_LIST's code 3.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> NUIType.MAIN_BANNER.code
            1 -> NUIType.SUB_BANNER.code
            2 -> NUIType.THREAD_TITLE.code
            else -> NUIType.THREAD_LIST.code
        }
    }

    override fun getItemCount(): Int = ITEM_COUNT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUIHomeType4ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // An unknown code falls back to THREAD_LIST rather than failing, so the when stays
        // exhaustive over the enum.
        return when (NUIType.valueOrNullOf(viewType) ?: NUIType.THREAD_LIST) {
            NUIType.MAIN_BANNER -> NUIMainBannerViewHolder(
                context = context,
                viewModel = viewModel,
                binding = NuiCommunityMainBannerViewBinding.inflate(inflater, parent, false),
            )

            NUIType.SUB_BANNER -> NUISubBannerViewHolder(
                context = context,
                viewModel = viewModel,
                binding = NuiCommunitySubBannerViewBinding.inflate(inflater, parent, false)
            )

            NUIType.THREAD_TITLE -> NUIThreadTitleViewHolder(
                context = context,
                viewModel = viewModel,
                binding = NuiCommunityThreadTitleViewBinding.inflate(inflater, parent, false)
            )

            NUIType.THREAD_LIST -> NUIThreadListViewHolder(
                context = context,
                viewModel = viewModel,
                binding = NuiCommunityThreadListViewType4Binding.inflate(inflater, parent, false)
            )
        }
    }

    /**
     * Nothing is rebound here, so a reused holder keeps the state it set up at creation.
     */
    override fun onBindViewHolder(holder: NUIHomeType4ViewHolder, position: Int) {

    }
}
