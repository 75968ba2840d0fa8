/*
 * Lists the threads of the current page, taking both the count and each thread from the view model
 * whenever RecyclerView asks. The view model's page data and this adapter's notifications must
 * therefore change together. Each holder stores its thread in the binding and forwards clicks on
 * the row to the view model.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.callalin.platform.ui.community.models.NUICommunityThread as NXPCommunityThread
import com.callalin.npaccount.databinding.NuiCommunityThreadItemType4Binding

import com.callalin.platform.ui.community.NUICommunityHomeType4ViewModel

internal class NUICommunityThreadListAdapter(
    private val context: Context,
    private val viewModel: NUICommunityHomeType4ViewModel
) :
    RecyclerView.Adapter<NUICommunityThreadListAdapter.NUIThreadItemViewHolder>() {

    /**
     * Every position later passed to getThread in onBindViewHolder is below this value.
     */
    override fun getItemCount(): Int = viewModel.getCurrentPageThreadSize()

    override fun onBindViewHolder(holder: NUIThreadItemViewHolder, position: Int) {
        holder.bind(viewModel.getThread(position))
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUIThreadItemViewHolder {
        return NUIThreadItemViewHolder(
            binding = NuiCommunityThreadItemType4Binding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            ),
            viewModel = viewModel,
        )
    }

    inner class NUIThreadItemViewHolder(
        private val binding: NuiCommunityThreadItemType4Binding,
        private val viewModel: NUICommunityHomeType4ViewModel,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Installed once per holder; binding.thread is read at click time, so a recycled row
         * reports the thread it was last bound to and a click before any bind does nothing.
         */
        init {
            binding.root.setOnClickListener {
                binding.thread?.let {
                    viewModel.onThreadClick(it)
                }
            }
        }

        fun bind(thread: NXPCommunityThread) {
            binding.apply {
                setThread(thread)
                setThreadAuthor(
                    when (viewModel.subBoardThreads.isEmpty()) {
                        true -> thread.boardTitle
                        false -> thread.user?.nickname
                    },
                )
                // Applies the new values immediately instead of on the next frame, so a recycled
                // row does not briefly show the previous thread.
                executePendingBindings()
            }

        }
    }
}
