/*
 * Shows a list of user consent entries in a RecyclerView, with every row inflated from the same
 * layout. Each entry's buttonType picks the row control: none, an agreement switch, or an
 * underlined external link. Clicks go to the optional NXPDataUserSettingListener. The link opens
 * item.externalLink, and the switch reports the placementCode, the new checked state and the
 * item's index. Because rows are recycled, bind first restores default visibility and margins
 * before applying the entry's own settings.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.npaccount.databinding.NuiUserConsentListViewItemBinding
import kr.co.callalin.toy.android.ui.board.NUIUserConsentListDialog.UserConsentInfo
import kr.co.callalin.toy.android.ui.board.view.NXPDataUserSettingListener

class NUIUserConsentListAdapter(
    val context: Context,
    val items: List<UserConsentInfo>,
    val dataUserSettingListener: NXPDataUserSettingListener?
) : RecyclerView.Adapter<NUIUserConsentListAdapter.ConsentItemViewHolderBase>() {
    /**
     * These values are matched against UserConsentInfo.buttonType; any other value leaves both the
     * switch and the link visible from initView.
     */
    companion object{
        const val BUTTON_TYPE_NONE = 1
        const val BUTTON_TYPE_SWITCH = 2
        const val BUTTON_TYPE_LINK = 3
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(holder: ConsentItemViewHolderBase, position: Int) {
        holder.bind(items[position])
    }

    /**
     * viewType is ignored because all rows share one holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsentItemViewHolderBase {
        val inflater = LayoutInflater.from(context)
        val binding = NuiUserConsentListViewItemBinding.inflate(inflater, parent, false)
        return ConsentItemViewHolderBase(binding)
    }

    inner class ConsentItemViewHolderBase(
        var binding : NuiUserConsentListViewItemBinding
    ) : RecyclerView.ViewHolder(binding.root){
        /**
         * Set by bind; a click reaching the listener before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var item : UserConsentInfo
        init {
            // One listener serves both the link and the switch through the binding and tells them
            // apart by view identity. With a null listener, clicks do nothing.
            binding.onClickListener = View.OnClickListener { v ->
                if(v == binding.tvExternalLink) dataUserSettingListener?.openExternalLink(item.externalLink)
                else if(v == binding.switchUserAgreement){
                    // The switch has already toggled when its click listener runs, so this is the
                    // new state.
                    val isChecked = binding.switchUserAgreement.isChecked
                    // indexOf returns the first equal entry, so duplicate entries all report the
                    // earlier position.
                    dataUserSettingListener?.setDataConsentState(item.placementCode,isChecked, items.indexOf(item))
                }
            }
        }

        /**
         * A recycled holder keeps the views hidden and the 18dp margins left by its previous item,
         * so they are reset to the defaults first.
         */
        private fun initView(){
            binding.switchUserAgreement.visibility = View.VISIBLE
            binding.tvExternalLink.visibility = View.VISIBLE
            binding.tvDescription.visibility = View.VISIBLE
            binding.subTitleView.run {
                val params = layoutParams as ConstraintLayout.LayoutParams
                // toInt truncates the converted pixels instead of rounding.
                params.topMargin = 16F.dpToPx().toInt()
                params.bottomMargin = 16F.dpToPx().toInt()
                layoutParams = params
            }
        }

        fun bind(item: UserConsentInfo){
            this.item = item
            initView()
            binding.userConsentInfo = item

            // With no description the text is hidden and the subtitle margins grow from 16dp to
            // 18dp.
            if(item.description.isEmpty()){
                binding.tvDescription.visibility = View.GONE
                binding.subTitleView.run {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = 18F.dpToPx().toInt()
                    params.bottomMargin = 18F.dpToPx().toInt()
                    layoutParams = params
                }
            }

            when(item.buttonType){
                BUTTON_TYPE_NONE -> {
                    binding.switchUserAgreement.visibility = View.GONE
                    binding.tvExternalLink.visibility = View.GONE
                }
                BUTTON_TYPE_SWITCH -> {
                    binding.tvExternalLink.visibility = View.GONE
                    // The switch is enabled unless the agreement is Unknown, and checked only for
                    // Agree. For example, any other known status gives an enabled, unchecked
                    // switch.
                    binding.isSwitchEnabled = item.agreement != NXPUserConsentAgreementStatus.Unknown.value
                    binding.isUserAgreement = item.agreement == NXPUserConsentAgreementStatus.Agree.value
                }
                BUTTON_TYPE_LINK -> {
                    binding.switchUserAgreement.visibility = View.GONE

                    val text= item.buttonName
                    val content = SpannableString(text)
                    // The underline covers the whole button name, from 0 to its length, with no
                    // span flags.
                    content.setSpan(UnderlineSpan(), 0, text.length, 0)
                    binding.linkTitle = content
                }
            }
        }
    }
}
