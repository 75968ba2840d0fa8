/*
 * Sets up the header row of the type-4 community home with localized title and "view all" labels,
 * and page buttons that forward clicks to the view model. It gives the binding currentPage and
 * lastPage for the page indicator. When subBoardId changes, it recomputes lastPage and switches
 * between sub-board mode and main mode. Sub-board mode shows the board title and the go-board and
 * back buttons and hides the page controller. Main mode shows the default title and the page
 * controller and hides both buttons.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.View
import androidx.databinding.Observable
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiCommunityThreadTitleViewBinding
import com.callalin.core_ktx.localization.NXPLocaleManager as NXToyLocaleManager
import com.callalin.platform.ui.community.NUICommunityHomeType4ViewModel

internal class NUIThreadTitleViewHolder(context: Context, viewModel: NUICommunityHomeType4ViewModel, binding: NuiCommunityThreadTitleViewBinding) : NUIHomeType4ViewHolder(context, viewModel, binding.root) {
    init {
        binding.run {
            titleText.text = NXToyLocaleManager.getInstance(context).getString(R.string.npres_community_title_text_type4)
            btnGoBoard.text = NXToyLocaleManager.getInstance(context).getString(R.string.npres_community_view_all)

            previousButton.setOnClickListener {
                viewModel.onPreviousPageButtonClick()
            }

            nextButton.setOnClickListener {
                viewModel.onNextPageButtonClick()
            }

            // currentPage is handed over as the observable itself, so the binding can follow page
            // changes. lastPage is a one-time value that is only refreshed in the subBoardId
            // callback below.
            currentPage = viewModel.currentPage
            lastPage = viewModel.getLastPage()

            btnBackBoard.setOnClickListener {
                viewModel.resetSubBoard()
            }

            btnGoBoard.setOnClickListener {
                viewModel.goBoard()
            }
        }

        viewModel.subBoardId.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(p0: Observable?, p1: Int) {
                binding.run {
                    lastPage = viewModel.getLastPage()
                    // A positive id means a sub-board is open; zero or below restores the main
                    // layout.
                    if(viewModel.subBoardId.get() > 0){
                        val boardTitle = viewModel.subBoardTitle
                        // A null or empty sub-board title falls back to the localized default
                        // board title.
                        titleText.text = if(viewModel.subBoardTitle != null && viewModel.subBoardTitle!!.isNotEmpty()){
                            boardTitle
                        }else{
                            NXToyLocaleManager.getInstance(context).getString(R.string.npres_community_default_board_title)
                        }
                        btnGoBoard.visibility = View.VISIBLE
                        pageControllerLayout.visibility = View.GONE
                        btnBackBoard.visibility = View.VISIBLE
                    }else{
                        titleText.text = NXToyLocaleManager.getInstance(context).getString(R.string.npres_community_title_text_type4)
                        btnGoBoard.visibility = View.GONE
                        pageControllerLayout.visibility = View.VISIBLE
                        btnBackBoard.visibility = View.GONE
                    }
                }
            }
        })
    }

}
