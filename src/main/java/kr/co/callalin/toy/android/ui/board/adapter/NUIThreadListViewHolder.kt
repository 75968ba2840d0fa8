/*
 * Builds the thread-list row of the type-4 community home: it shows a localized empty-state
 * message, attaches a vertical list backed by NUICommunityThreadListAdapter, and keeps both in
 * step with the view model. Observers on currentPage, subBoardId and on insertions or removals in
 * subBoardThreads recompute isThreadEmpty and redraw the whole list. The subBoardId observer also
 * swaps the empty message between the no-posts and main-news wording. An orientation observer
 * reapplies the empty icon and text margins through updateEmptyThreadViewPosition. All state is
 * read from the view model.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.Observable
import androidx.databinding.ObservableList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.platform.ui.community.models.NUICommunityThread as NXPCommunityThread
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiCommunityThreadListViewType4Binding
import kotlin.math.roundToInt
import com.callalin.core_ktx.localization.NXPLocaleManager as NXToyLocaleManager
import com.callalin.platform.ui.community.NUICommunityHomeType4ViewModel

internal class NUIThreadListViewHolder(context: Context, viewModel: NUICommunityHomeType4ViewModel, binding: NuiCommunityThreadListViewType4Binding) : NUIHomeType4ViewHolder(context, viewModel, binding.root) {
    init {
        val isEmpty = viewModel.isThreadEmpty()
        binding.isThreadEmpty = isEmpty

        val adapter = NUICommunityThreadListAdapter(context, viewModel)
        // A positive subBoardId picks the no-posts text, and zero or below picks the main-news
        // text; the subBoardId observer applies the same rule later.
        val initialEmptyTextId = if(viewModel.subBoardId.get() > 0) R.string.npres_community_no_posts else R.string.npres_community_no_main_news_type4

        //메인 스레드 뉴스 추가
        binding.run {
            emptyThreadText.text = NXToyLocaleManager.getInstance(context).getString(initialEmptyTextId)
            threadListRecyclerview.run {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                this.adapter = adapter
            }
        }

        // Margins are applied once here because the orientation callback only fires on later
        // changes.
        updateEmptyThreadViewPosition(binding, viewModel)

        viewModel.orientation.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback(){
            override fun onPropertyChanged(p0: Observable?, p1: Int) {
                updateEmptyThreadViewPosition(binding, viewModel)
            }
        })

        viewModel.currentPage.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            @SuppressLint("NotifyDataSetChanged")
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                binding.isThreadEmpty = viewModel.isThreadEmpty()
                // A page change can replace every visible thread, so the whole list is redrawn
                // rather than a range.
                adapter.notifyDataSetChanged()
            }
        })

        viewModel.subBoardId.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            @SuppressLint("NotifyDataSetChanged")
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                binding.isThreadEmpty = viewModel.isThreadEmpty()
                // Same rule as the initial text: for example, an id of 3 shows no-posts, and 0
                // shows main news.
                val emptyTextId = if(viewModel.subBoardId.get() > 0){
                    R.string.npres_community_no_posts
                }else{
                    R.string.npres_community_no_main_news_type4
                }
                binding.emptyThreadText.text =  NXToyLocaleManager.getInstance(context).getString(emptyTextId)
                adapter.notifyDataSetChanged()
            }
        })

        // Only insertions and removals refresh the empty flag and the list; moves and in-place
        // changes leave the view as it is.
        viewModel.subBoardThreads.addOnListChangedCallback(object : ObservableList.OnListChangedCallback<ObservableList<NXPCommunityThread>>() {
            override fun onItemRangeMoved(
                sender: ObservableList<NXPCommunityThread>?,
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
            ) {

            }

            @SuppressLint("NotifyDataSetChanged")
            override fun onChanged(sender: ObservableList<NXPCommunityThread>?) {
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun onItemRangeChanged(
                sender: ObservableList<NXPCommunityThread>?,
                positionStart: Int,
                itemCount: Int
            ) {

            }

            @SuppressLint("NotifyDataSetChanged")
            override fun onItemRangeInserted(
                sender: ObservableList<NXPCommunityThread>?,
                positionStart: Int,
                itemCount: Int
            ) {
                binding.isThreadEmpty = viewModel.isThreadEmpty()
                adapter.notifyDataSetChanged()
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun onItemRangeRemoved(
                sender: ObservableList<NXPCommunityThread>?,
                positionStart: Int,
                itemCount: Int
            ) {
                binding.isThreadEmpty = viewModel.isThreadEmpty()
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Landscape uses a 30dp icon top margin and a 27dp text bottom margin, and any other
     * orientation uses 97dp and 125dp. Both casts assume the views sit directly in a
     * ConstraintLayout, or they throw ClassCastException.
     */
    private fun updateEmptyThreadViewPosition(binding: NuiCommunityThreadListViewType4Binding, viewModel: NUICommunityHomeType4ViewModel){
        binding.emptyThreadIcon.run {
            val params = layoutParams as ConstraintLayout.LayoutParams
            // roundToInt rounds the converted pixel value to the nearest whole pixel, with halves
            // going up, so 48.5 becomes 49.
            params.topMargin = (if(viewModel.orientation.get() == Configuration.ORIENTATION_LANDSCAPE){
                30F.dpToPx()
            }else{
                97F.dpToPx()
            }).roundToInt()
            // Assigning layoutParams back makes the view request a new layout; changing the margin
            // field alone would not.
            layoutParams = params
        }

        binding.emptyThreadText.run {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = (if(viewModel.orientation.get() == Configuration.ORIENTATION_LANDSCAPE){
                27F.dpToPx()
            }else{
                125F.dpToPx()
            }).roundToInt()
            layoutParams = params
        }
    }

}
