/*
 * Sealed base for the home-screen rows, giving every subclass the context and shared view model
 * and passing its root view up.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.callalin.platform.ui.community.NUICommunityHomeType4ViewModel

internal sealed class NUIHomeType4ViewHolder(
    protected val context: Context,
    protected val viewModel: NUICommunityHomeType4ViewModel,
    root: View
) : RecyclerView.ViewHolder(root)
