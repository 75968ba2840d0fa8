/*
 * Maps a login-type integer to a logo drawable name, resolves that name to a resource ID and sets
 * it on an ImageView through the "loginTypeIcon" binding attribute. Name-to-ID lookups are
 * remembered in one map held by this object, so each name is looked up once and the result is
 * reused by every later binding. The remaining helpers apply fixed drawables to the add, refresh,
 * delete and logout controls.
 */
package com.callalin.platform.ui.auth.inappaccount.presentation.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.databinding.BindingAdapter

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R

/**
 * 인앱 가계정 화면의 BindingAdapter 모음
 */
internal object NUIInAppAccountBindingAdapters {
    
    /**
     * 드로어블 이름별 리소스 ID 캐시
     */
    private val drawableNameCache = mutableMapOf<String, Int>()

    /**
     * The integer is first converted to the enum. Several enum values share one logo name, and any
     * type not listed returns null, which setLoginTypeIcon treats as "show no icon".
     */
    private fun loginTypeToDrawableName(loginType: Int): String? {
        return when (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            NXToyLoginType.LoginTypeFaceBook -> "ic_nui_inapp_account_logo_facebook"
            NXToyLoginType.LoginTypeGoogle -> "ic_nui_inapp_account_logo_google"
            NXToyLoginType.LoginTypeTwitter -> "ic_nui_inapp_account_logo_x"
            NXToyLoginType.LoginTypeNXCom,
            NXToyLoginType.LoginTypeNXArena,
            NXToyLoginType.LoginTypeNXJapan -> "ic_nui_inapp_account_logo_nexon"
            NXToyLoginType.LoginTypeNaver,
            NXToyLoginType.LoginTypeNaverChannel -> "ic_nui_inapp_account_logo_naver"
            NXToyLoginType.LoginTypeApple -> "ic_nui_inapp_account_logo_apple"
            NXToyLoginType.LoginTypeLine -> "ic_nui_inapp_account_logo_line"
            else -> null
        }
    }
    
    @DrawableRes
    private fun resolveDrawableId(context: Context, drawableName: String): Int {
        // getOrPut also stores a result of 0 (no such resource), so a missing name is looked up
        // only once and then read from the map.
        return drawableNameCache.getOrPut(drawableName) {
            context.resources.getIdentifier(drawableName, "drawable", context.packageName)
        }
    }

    /**
     * 로그인 타입에 따라 아이콘을 설정하는 BindingAdapter
     */
    @JvmStatic
    @BindingAdapter("loginTypeIcon")
    fun setLoginTypeIcon(imageView: ImageView, loginType: Int) {
        // Login types without a mapped logo clear the view and return here, so the view
        // shows no icon.
        val drawableName = loginTypeToDrawableName(loginType) ?: run {
            imageView.setImageDrawable(null)
            return
        }
        val context = imageView.context
        val drawableId = resolveDrawableId(context, drawableName)

        // A result of 0 means no drawable has that name. In that case the view keeps whatever
        // image it already had, and only a debug line is logged.
        if (drawableId > 0) {
            imageView.setImageResource(drawableId)
        } else {
            ToyLog.dd("setLoginTypeIcon:missingDrawable | resourceName=$drawableName")
        }
    }

    /**
     * 추가/등록 버튼 아이콘 (disabled 지원)
     */
    fun applyAddAccountIcon(imageView: ImageView, isEnabled: Boolean) {
        // Unlike setLoginTypeIcon, this helper and the ones below carry no BindingAdapter
        // annotation, so they must be called directly. Here the enabled flag is set on the view
        // together with a fixed image.
        imageView.isEnabled = isEnabled
        imageView.setImageResource(R.drawable.btn_nui_inapp_account_add)
    }

    /**
     * 현재 계정 섹션 헤더 새로고침 아이콘
     */
    fun applyCurrentPlayHeaderIcon(imageView: ImageView) {
        imageView.setImageResource(R.drawable.ic_nui_inapp_account_refresh)
    }

    /**
     * 삭제 버튼 아이콘
     */
    fun applyDeleteButtonDrawable(imageView: ImageView) {
        imageView.setImageResource(R.drawable.btn_nui_inapp_account_delete)
    }

    /**
     * 로그아웃 버튼 배경 아이콘
     */
    fun applyLogoutButtonDrawable(view: View) {
        view.setBackgroundResource(R.drawable.btn_nui_inapp_account_logout)
    }
}
