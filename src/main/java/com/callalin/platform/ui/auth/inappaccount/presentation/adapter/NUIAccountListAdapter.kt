package com.callalin.platform.ui.auth.inappaccount.presentation.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.callalin.core.session.NXToySession
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.databinding.NuiInappAccountAddItemBinding
import com.callalin.platform.ui.databinding.NuiInappAccountListItemBinding
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * NUIAccountListAdapter
 *
 * In-App 계정 목록(리스트) 화면에서 사용하는 RecyclerView Adapter.
 *
 * - 두 가지 ViewType(계정 목록, 계정 추가 버튼)을 각각의 ViewHolder로 바인딩함.
 * - ListAdapter와 DiffUtil 콜백을 사용함.
 *
 * <주요 역할>
 * - 초기화
 *  - 계정 아이템에 대한 클릭 콜백(onAccountClick, onDeleteAccountClick) 수신
 *  - 계정 추가 버튼에 대한 클릭 콜백(onAddAccountClick) 수신
 *
 * - 관련 메서드 호출 흐름
 *  1. getItemViewType(): NUIAccountListItem 타입을 기반으로 뷰타입 구분(Account, AddAccount)
 *  2. onCreateViewHolder(): 바인딩 클래스를 inflate 하여 적절한 ViewHolder 생성
 *  3. onBindViewHolder(): 각 뷰홀더에 적절한 콜백 및 UI 렌더링 상태 바인딩
 *
 * - UI 업데이트 처리
 *  - DiffUtil을 사용하여 계정 추가/제거, 상태 변경 시 전체 갱신이 아닌 변경된 항목만 업데이트
 *
 * @see NUIInAppAccountBindingAdapters 아이콘 및 버튼 Drawable 적용 담당
 */
internal class NUIAccountListAdapter(
    private val onAccountClick: (NXToySession) -> Unit,
    private val onDeleteAccountClick: (NXToySession) -> Unit,
    private val onAddAccountClick: () -> Unit = {},
    private val maxCacheableCount: Int
) :
    ListAdapter<NUIAccountListItem, RecyclerView.ViewHolder>(NUIAccountListDiffCallback) {

    companion object {
        private const val VIEW_TYPE_ACCOUNT = 0
        private const val VIEW_TYPE_ADD_ACCOUNT = 1

        private fun resolveThemeColor(context: Context, @AttrRes attrRes: Int): Int {
            val value = TypedValue()
            // resolveRefs is true, so an attribute that points to a color resource is followed
            // down to the final value in data.
            context.theme.resolveAttribute(attrRes, value, true)
            return value.data
        }

        /**
         * 루트 뷰를 누르면 대상 TextView들의 텍스트 색상을 눌림 색상으로 바꾸고,
         * 손을 떼거나 취소되면 원래 색상으로 복원
         */
        @SuppressLint("ClickableViewAccessibility")
        private fun setupPressedTextColorEffect(
            root: View,
            vararg targets: TextView
        ) {
            // These colors are captured once, when the listener is installed, and are restored on
            // every release, in the same order as targets.
            val originalColors = targets.map { it.textColors }
            val clickedColor = resolveThemeColor(
                root.context,
                R.attr.toyColorInAppAccountClickedText
            )

            // Replaces any earlier touch listener on root, so binding again does not stack
            // effects.
            root.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        targets.forEach { it.setTextColor(clickedColor) }
                    }

                    // Only up and cancel restore the colors. A move that leaves the view keeps the
                    // pressed color until one of these arrives.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // zip pairs each target with its own captured color list, so each view
                        // gets back its own color.
                        targets.zip(originalColors) { target, orig ->
                            target.setTextColor(orig)
                        }
                    }
                }
                // false를 반환하여 Ripple 효과 등 시스템 기본 동작 유지
                false
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so a new item type needs a view type here and a branch in
        // onCreateViewHolder and onBindViewHolder.
        return when (getItem(position)) {
            is NUIAccountListItem.Account -> VIEW_TYPE_ACCOUNT
            is NUIAccountListItem.AddAccount -> VIEW_TYPE_ADD_ACCOUNT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType having created the matching holder for this position's
        // item type.
        when (val item = getItem(position)) {
            is NUIAccountListItem.Account -> {
                (holder as AccountViewHolder).bind(item, onAccountClick, onDeleteAccountClick)
            }

            is NUIAccountListItem.AddAccount -> {
                (holder as AddAccountViewHolder).bind(item.isEnabled, maxCacheableCount, onAddAccountClick)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_ACCOUNT -> {
                val binding =
                    NuiInappAccountListItemBinding.inflate(layoutInflater, parent, false)
                AccountViewHolder(binding)
            }

            VIEW_TYPE_ADD_ACCOUNT -> {
                val binding =
                    NuiInappAccountAddItemBinding.inflate(layoutInflater, parent, false)
                AddAccountViewHolder(binding)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    /**
     * 계정 목록 아이템(Account)을 표시하는 ViewHolder 클래스
     *
     * - 현재 플레이 계정과 그 외 계정을 구분하여 UI와 사용자 액션을 다르게 처리함
     *
     * - 클릭 동작 분리
     *  - 현재 플레이 계정(isCurrentAuthenticatedUser = true)
     *   - flLogout: 클릭 시 계정 삭제 콜백 실행
     *   - root 및 ivDelete: 터치/클릭 리스너 해제
     *  - 현재 플레이 계정 아님(isCurrentAuthenticatedUser = false)
     *    - ivDelete: 클릭 시 계정 삭제 콜백 실행
     *    - root: 클릭 시 계정 선택 콜백 실행
     *
     * - 계정 상태에 따른 UI 변화 처리
     *  - 배경 및 헤더/로그아웃/삭제 버튼 표시 여부로 현재 계정/타 계정 UI 구분 처리
     *
     * @param binding 계정 목록 아이템 뷰 바인딩 객체
     */

    class AccountViewHolder(private val binding: NuiInappAccountListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Clips the container's children to the outline of whatever background is set,
            // including the one applied later in bindBackground.
            binding.llAccountItemContainer.outlineProvider = ViewOutlineProvider.BACKGROUND
            binding.llAccountItemContainer.clipToOutline = true
        }

        /** 이메일 및 계정 정보 텍스트, 로그인 타입, 현재 플레이 / LOGOUT 라벨 바인딩 */
        private fun bindAccountInfo(item: NUIAccountListItem.Account) {
            // Strings come from the locale managed by NUILocaleManager, not from the view's own
            // configuration.
            val context = NUILocaleManager.localizedContext(binding.root.context)

            binding.tvDisplayName.text = item.displayName
            binding.tvEmail.text = item.email
            binding.tvCurrentUserHeader.text =
            context.getString(R.string.npres_inapp_account_current_play)

            NUIInAppAccountBindingAdapters.apply {
                applyCurrentPlayHeaderIcon(binding.ivCurrentUserHeaderIcon)
                setLoginTypeIcon(binding.ivLoginTypeIcon, item.session.type)
                applyDeleteButtonDrawable(binding.ivDelete)
                applyLogoutButtonDrawable(binding.flLogout)
            }
        }

        /** 현재 계정 여부에 따라 배경 Drawable 설정 */
        private fun bindBackground(isCurrentUser: Boolean) {
            binding.llAccountItemContainer.setBackgroundResource(
                if (isCurrentUser) R.drawable.bg_nui_inapp_account_item_current_user
                else R.drawable.bg_nui_inapp_account_list_item
            )
        }
        /**
         * 현재 플레이 계정의 터치/클릭 이벤트 처리:
         * - 로그아웃 버튼(flLogout): 계정 삭제 콜백 실행
         * - root, ivDelete: 터치/클릭 리스너 해제
         */
        private fun bindCurrentUserInteractions(
            session: NXToySession,
            onDeleteClick: (NXToySession) -> Unit
        ) {
            // Holders are recycled, so one last bound to another account may still carry its
            // pressed-color touch listener and its select click listener. Clearing both keeps the
            // current account from being selected or tinted on touch.
            binding.root.setOnTouchListener(null)
            binding.root.setOnClickListener(null)

            // 클릭 시 아무 동작 없음
            binding.ivDelete.setOnClickListener(null)

            binding.flLogout.apply {
                setOnClickListener(object : NUIClickListener() {
                    override fun onSwallowClick(view: View) {
                        onDeleteClick(session)
                    }
                })
            }
        }
        /**
         * 일반 사용자의 터치/클릭 이벤트 처리:
         * - 텍스트 pressed 효과 설정
         * - 로그아웃 버튼(flLogout): 클릭 리스너 해제
         * - root: 계정 선택 콜백 실행
         * - 삭제 버튼(ivDelete): 계정 삭제 콜백 실행
         */
        @SuppressLint("ClickableViewAccessibility")
        private fun bindOtherUserInteractions(
            session: NXToySession,
            onClick: (NXToySession) -> Unit,
            onDeleteClick: (NXToySession) -> Unit
        ) {
            setupPressedTextColorEffect(
                root = binding.root,
                binding.tvDisplayName,
                binding.tvEmail
            )

            // Drops a logout listener left over from an earlier bind as the current user, even
            // though the button is hidden for other accounts.
            binding.flLogout.setOnClickListener(null)

            binding.root.apply {
                setOnClickListener(object : NUIClickListener() {
                    override fun onSwallowClick(view: View) {
                        onClick(session)
                    }
                })
            }

            binding.ivDelete.setOnClickListener(object: NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    onDeleteClick(session)
                }
            })
        }

        /** 현재 플레이/Logout/Delete 뷰 표시 여부 설정 */
        private fun bindVisibility(isCurrentUser: Boolean) {
            binding.llCurrentUserHeader.isVisible = isCurrentUser
            binding.flLogout.isVisible = isCurrentUser
            // The logout and delete buttons are never visible together. Which one shows depends on
            // isCurrentUser.
            binding.ivDelete.isVisible = !isCurrentUser
        }
        /**
         * ViewHolder에 계정 정보 및 클릭 이벤트 바인딩
         *
         * 현재 로그인된 계정일 경우:
         * - 현재 플레이 헤더 표시
         * - 로그아웃 버튼 표시 (flLogout)
         * - 배경 리소스 변경
         * - 계정 클릭 이벤트 무시
         *
         * 일반 계정일 경우:
         * - 계정 클릭 시 onClick 콜백 호출
         * - 일반 계정 삭제 버튼 노출
         * - 클릭 시 텍스트 Pressed 색상 전환 처리
         */
        fun bind(
            item: NUIAccountListItem.Account,
            onClick: (NXToySession) -> Unit,
            onDeleteClick: (NXToySession) -> Unit
        ) {
            // This single flag decides the background, which buttons are visible, and which
            // listeners are installed.
            val isCurrentUser = item.isCurrentAuthenticatedUser

            bindAccountInfo(item)
            bindBackground(isCurrentUser)
            bindVisibility(isCurrentUser)

            // 상호작용 분기
            if (isCurrentUser) {
                // The current account never gets onClick. Its only action is flLogout, which
                // passes its session to the delete callback.
                bindCurrentUserInteractions(item.session, onDeleteClick)
            } else {
                bindOtherUserInteractions(item.session, onClick, onDeleteClick)
            }
        }
    }

    /**
     * 추가 계정 버튼(AddAccount)을 표시하는 ViewHolder
     *
     * - isEnabled 여부에 따라 클릭 가능 상태 및 텍스트 표시가 달라짐
     *
     * - isEnabled = true
     *   - 클릭 가능
     *   - 버튼 텍스트와 색상 정상 Text 표시
     *   - Pressed 상태에서 텍스트 컬러 변경 가능
     *   - 클릭 시 onAddAccountClick 콜백 실행
     * - isEnabled = false
     *   - 클릭 불가능
     *   - 버튼 텍스트 dimmed 처리
     *   - 비활성화 상태 텍스트 색 적용 (OnSurfaceVariant)
     *
     * @param binding 추가 계정 아이템 뷰 바인딩 객체
     */
    class AddAccountViewHolder(private val binding: NuiInappAccountAddItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /** 추가 계정 뷰 활성화/비활성화 상태 설정 */
        private fun bindEnabledState(isEnabled: Boolean) {
            binding.root.apply {
                this.isEnabled = isEnabled
                this.isClickable = isEnabled
                this.isFocusable = isEnabled
            }
        }

        /**
         * ViewHolder에 AddAccount 상태 바인딩
         *
         * isEnabled = true:
         * - 클릭 가능
         * - 텍스트 색상 정상화
         * - Pressed 텍스트 색상 전환 유지
         * - 클릭 시 onClick 콜백 실행
         *
         * isEnabled = false:
         * - root의 터치/클릭 리스너 해제
         * - 버튼 텍스트 색상 dimmed 처리
         */
        fun bind(isEnabled: Boolean, maxCacheableCount: Int, onClick: () -> Unit) {

            val context = binding.root.context
            val localizedContext = NUILocaleManager.localizedContext(context)

            // The enabled, clickable and focusable flags all follow isEnabled.
            bindEnabledState(isEnabled)

            binding.apply {
                NUIInAppAccountBindingAdapters.applyAddAccountIcon(binding.ivAddIcon, isEnabled)
                tvAddAccount.text = localizedContext.getString(R.string.npres_add_account)

                if (isEnabled) {
                    tvAddAccount.setTextColor(
                        resolveThemeColor(context, R.attr.toyColorOnSurface)
                    )

                    // maxCacheableCount is passed as the format argument of the guide string.
                    tvAddAccountDescription.text = localizedContext.getString(
                        R.string.npres_inapp_account_cache_count_restriction_guide,
                        maxCacheableCount
                    )

                    // Must run after the text color above is set. The effect captures each
                    // target's current colors as the ones to restore, so the enabled OnSurface
                    // color is what returns on release.
                    setupPressedTextColorEffect(
                        root = binding.root,
                        tvAddAccount,
                        tvAddAccountDescription
                    )

                    root.setOnClickListener(object : NUIClickListener() {
                        override fun onSwallowClick(view: View) {
                            onClick()
                        }
                    })
                } else {
                    tvAddAccount.setTextColor(
                        resolveThemeColor(context, R.attr.toyColorOnSurfaceVariant)
                    )

                    tvAddAccountDescription.text = localizedContext.getString(R.string.npres_inapp_account_cache_full)


                    // A recycled holder that was last bound as enabled still has its pressed-color
                    // touch listener and its add-account click listener. Both are removed so a
                    // disabled row neither tints nor fires onClick.
                    root.setOnTouchListener(null)
                    root.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * ListAdapter의 변경 사항을 감지하기 위한 DiffUtil 콜백 클래스
     *
     * - 계정 아이템은 userId의 동일 여부를 기준으로 같은 항목인지 비교함.
     */
    object NUIAccountListDiffCallback : DiffUtil.ItemCallback<NUIAccountListItem>() {
        override fun areItemsTheSame(
            oldItem: NUIAccountListItem,
            newItem: NUIAccountListItem
        ): Boolean {
            // Account rows count as the same item when their session userId matches. An Account
            // and an AddAccount are never the same item.
            return if (oldItem is NUIAccountListItem.Account && newItem is NUIAccountListItem.Account) {
                oldItem.session.userId == newItem.session.userId
            } else {
                // There is at most one kind of add row, so any two AddAccount items are treated as
                // one, and its enabled state changes in place.
                oldItem is NUIAccountListItem.AddAccount && newItem is NUIAccountListItem.AddAccount
            }
        }

        override fun areContentsTheSame(
            oldItem: NUIAccountListItem,
            newItem: NUIAccountListItem
        ): Boolean {
            // Falls back to the items' equals. Any difference it reports rebinds the row through
            // onBindViewHolder.
            return oldItem == newItem
        }
    }
}
