/*
 * Binds each consent row from its UserConsentInfo. The button type decides whether the row shows a
 * toggle switch or a link. The switch shows the user's current answer and is disabled when that
 * answer is Unknown. A tap on the switch hands the placement code, the switch's new state and the
 * row's position to onConsentChanged. A tap on the link passes the row's URL to onOpenLink.
 */
package com.callalin.platform.ui.board.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.platform.ui.board.NUIUserConsentListDialog.UserConsentInfo
import com.callalin.platform.ui.databinding.NuiUserConsentListItemBinding

/**
 * The rows of the consent list: a toggle switch row shows the user's answer and sends a change
 * to [onConsentChanged] (placement, consent, row); a link row opens its URL through [onOpenLink].
 */
class NUIUserConsentListAdapter(
    private val items: List<UserConsentInfo>,
    private val onOpenLink: (String) -> Unit,
    private val onConsentChanged: (String, Boolean, Int) -> Unit
) : RecyclerView.Adapter<NUIUserConsentListAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(NuiUserConsentListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    inner class ViewHolder(private val binding: NuiUserConsentListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: UserConsentInfo) {
            binding.tvSubTitle.text = item.subtitle
            binding.tvDescription.text = item.description
            binding.tvDescription.visibility = if (item.description.isEmpty()) View.GONE else View.VISIBLE
            // Only the exact value "TOGGLE_SWITCH_BUTTON" makes a switch row. Any other type is
            // treated as a link row.
            val isSwitch = item.buttonType == "TOGGLE_SWITCH_BUTTON"
            binding.switchUserAgreement.visibility = if (isSwitch) View.VISIBLE else View.GONE
            // The link is shown only on non-switch rows that have a URL. A non-switch row with an
            // empty URL shows neither a switch nor a link.
            binding.tvExternalLink.visibility = if (isSwitch || item.buttonUrl.isEmpty()) View.GONE else View.VISIBLE
            // With an Unknown agreement, the switch is disabled and unchecked, since only Agree
            // checks it.
            binding.switchUserAgreement.isEnabled = item.agreement != NXPUserConsentAgreementStatus.Unknown.value
            binding.switchUserAgreement.isChecked = item.agreement == NXPUserConsentAgreementStatus.Agree.value
            // By the time the click listener runs, the switch has already toggled, so isChecked is
            // the new state. The position is read at click time and can be NO_POSITION if the row
            // has left the adapter.
            binding.switchUserAgreement.setOnClickListener {
                onConsentChanged(item.placementCode, binding.switchUserAgreement.isChecked, bindingAdapterPosition)
            }
            binding.tvExternalLink.text = item.buttonName
            binding.tvExternalLink.setOnClickListener { onOpenLink(item.buttonUrl) }
        }
    }
}
