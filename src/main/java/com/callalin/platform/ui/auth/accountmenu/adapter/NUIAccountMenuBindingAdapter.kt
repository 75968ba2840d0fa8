/*
 * Binds the account menu's icon, button visibility and description text from an integer login type
 * and the isBindBeanfunAccount flag. The adapters turn the integer into an NXToyLoginType and
 * route it through three helpers: loginIconType picks a drawable id, getUserNameAsLoginTypeText
 * builds a sentence around the user name, and getNameFromLoginType gives a provider label. Strings
 * are resolved through the context from NUILocaleManager. Part of each text is bolded by an index
 * range passed to toBoldSpannableString. The display name is read from the current
 * NXToySessionManager session each time the text is bound.
 */
package com.callalin.platform.ui.auth.accountmenu.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.toBoldSpannableString
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

@BindingAdapter("gamaniaLoginType")
fun setLoginTypeIcon(imageView: ImageView, loginType: Int) {
    val type = loginIconType(loginType)
    // loginIconType returns -1 for unmapped types, so in that case the image is left as it was and
    // the layout's own drawable stays.
    if (type > 0) {
        imageView.setImageResource(type)
    }
}

@BindingAdapter(
    value = ["gamaniaChangeAccountButtonVisibility", "isBindBeanfunAccount"],
    requireAll = true
)
fun setChangeAccountButtonVisibility(button: Button, loginType: Int, isBind: Boolean) {
    // A guest sees the change-account button only once bound, so isBind false gives GONE and true
    // gives VISIBLE; every other login type always shows it.
    if (loginType == NXToyLoginType.LoginTypeGuest.value) {
        button.visibility = if(isBind) View.VISIBLE else View.GONE
    } else {
        button.visibility = View.VISIBLE
    }
}

@BindingAdapter(
    value = ["gamaniaLinkAccountButtonVisibility", "isBindBeanfunAccount"],
    requireAll = true
)
fun setLinkAccountButtonVisibility(button: Button, loginType: Int, isBind: Boolean) {
    // The link button never shows for LoginTypeBeanfun; for other types it shows only while
    // unbound, e.g. LoginTypeGoogle with isBind false gives VISIBLE and with isBind true gives
    // GONE.
    if (loginType == NXToyLoginType.LoginTypeBeanfun.value) {
        button.visibility = View.GONE
    } else {
        button.visibility = if(isBind) View.GONE else View.VISIBLE
    }
}

@BindingAdapter(value = ["gamaniaLoginType", "isBindBeanfunAccount"], requireAll = true)
fun setLoginTypeText(textView: TextView, loginType: Int, isBind: Boolean) {

    // Every string below is loaded from this localized context rather than from textView.context
    // directly.
    val localizedContext = NUILocaleManager.localizedContext(textView.context)

    if (loginType == NXToyLoginType.LoginTypeGuest.value) {
        val format = localizedContext.getString(R.string.npres_account_menu_desc)
        val loginTypeName = getNameFromLoginType(localizedContext, loginType)
        val loginTypeNameFormatText = String.format(format, loginTypeName)
        val guest = localizedContext.getString(R.string.npres_account_menu_desc_guset)
        val originalString = "$loginTypeNameFormatText\n$guest"
        // The bracket positions are taken from the first line only; they stay valid in
        // originalString because that line is its prefix and the guest line is appended after it.
        val loginTypeSubStart = loginTypeNameFormatText.indexOf("[")
        val loginTypeSubEnd = loginTypeNameFormatText.indexOf("]")
        textView.text = toBoldSpannableString(originalString, loginTypeSubStart, loginTypeSubEnd)

    } else if (loginType == NXToyLoginType.LoginTypeBeanfun.value) {

        // A null display name becomes an empty string, so the indexOf below finds it at 0 and the
        // bold range is empty.
        val userName =
            NXToySessionManager.getInstance().getSession().displayName ?: ""

        val type = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
        val originalText = getUserNameAsLoginTypeText(localizedContext, type, userName)

        // The first occurrence of the name is bolded, e.g. text "X abc" with name "abc" gives
        // start 2 and end 5.
        val userNameStart = originalText.indexOf(userName)
        val userNameEnd = userNameStart + userName.length
        textView.text = toBoldSpannableString(originalText, userNameStart, userNameEnd)

    } else {
        val userName =
            NXToySessionManager.getInstance().getSession().displayName ?: ""

        // When bound, the name comes first and the provider message is on the next line, so the
        // name is found at index 0 and the bold range is 0 to its length. When unbound, the
        // per-type sentence from getUserNameAsLoginTypeText is used.
        val originalText =
            if (isBind) {
                val format = localizedContext.getString(R.string.npres_account_already_bind_to_beanfun)
                val loginTypeName = getNameFromLoginType(localizedContext, loginType)
                val loginTypeNameFormatText = String.format(format, loginTypeName)

                "$userName\n$loginTypeNameFormatText"
            } else {
                val type = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
                getUserNameAsLoginTypeText(localizedContext, type, userName)
            }

        val userNameStart = originalText.indexOf(userName)
        val userNameEnd = userNameStart + userName.length
        textView.text = toBoldSpannableString(originalText, userNameStart, userNameEnd)
    }
}

/**
 * Gives -1 for any type not listed. For example, LoginTypeKakao has a label in
 * getNameFromLoginType but no icon here.
 */
fun loginIconType(loginType: Int): Int {
    return when(NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
        NXToyLoginType.LoginTypeNaver, NXToyLoginType.LoginTypeNaverChannel -> R.drawable.ic_account_naver
        NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXArena, NXToyLoginType.LoginTypeNXJapan -> R.drawable.ic_account_nexon
        NXToyLoginType.LoginTypeFaceBook -> R.drawable.ic_account_facebook
        NXToyLoginType.LoginTypeGoogle -> R.drawable.ic_account_google
        NXToyLoginType.LoginTypeTwitter -> R.drawable.ic_account_x
        NXToyLoginType.LoginTypeGuest, NXToyLoginType.LoginTypePlayNow -> R.drawable.ic_account_guest
        NXToyLoginType.LoginTypeGameCenter -> R.drawable.ic_account_playgame
        NXToyLoginType.LoginTypeApple -> R.drawable.ic_account_apple
        NXToyLoginType.LoginTypeLine -> R.drawable.ic_account_line
        NXToyLoginType.LoginTypeBeanfun -> R.drawable.ic_account_gamapass
        else -> -1
    }
}

/**
 * Takes an already converted enum. Each listed type formats userName into its own template.
 * LoginTypeGuest returns a fixed string that does not contain the name, and unlisted types return
 * an empty string, which leaves indexOf in the caller at -1 for a non-empty name.
 */
fun getUserNameAsLoginTypeText(localizedContext: Context, loginType: NXToyLoginType, userName: String): String {
    return when (loginType) {
        NXToyLoginType.LoginTypeNaver,
        NXToyLoginType.LoginTypeNaverChannel -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_naver)
            String.format(format, userName)
        }
        NXToyLoginType.LoginTypeFaceBook -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_facebook)
            String.format(format, userName)
        }
        NXToyLoginType.LoginTypeTwitter -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_twitter)
            String.format(format, userName)
        }
        NXToyLoginType.LoginTypeGoogle -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_google)
            String.format(format, userName)
        }
        NXToyLoginType.LoginTypeNXCom,
        NXToyLoginType.LoginTypeNXJapan -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_nxcom)
            String.format(format, userName)
        }
        NXToyLoginType.LoginTypeNXArena -> {
            val preferenceController = NXToyCommonPreferenceController.getInstance()
            val useArenaCS = preferenceController.useArenaCSByRegion
            val initCountryFlag = preferenceController.initCountryFlag
            // The JP template is used only when useArenaCSByRegion is true and initCountryFlag is
            // exactly "JP". With the literal on the left, a null flag just compares false and
            // falls back to the nxcom template.
            if (useArenaCS && ("JP" == initCountryFlag)) {
                val format = localizedContext.getString(R.string.nplogin_login_text_msg_arena_jp)
                String.format(format, userName)
            } else {
                val format = localizedContext.getString(R.string.nplogin_login_text_msg_nxcom)
                String.format(format, userName)
            }
        }
        NXToyLoginType.LoginTypePlayNow -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_playnow)
            String.format(format, userName)
        }
        NXToyLoginType.LoginTypeGameCenter -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_gamecenter)
            String.format(format, userName)
        }
        NXToyLoginType.LoginTypeGuest -> {
            localizedContext.getString(R.string.nplogin_login_text_msg_guest)
        }
        NXToyLoginType.LoginTypeApple -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_apple)
            String.format(format, userName)
        }
        NXToyLoginType.LoginTypeLine -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_line)
            String.format(format, userName)
        }
        NXToyLoginType.LoginTypeBeanfun -> {
            val format = localizedContext.getString(R.string.nplogin_login_text_msg_beanfun)
            String.format(format, userName)
        }
        else -> ""
    }
}

/**
 * Takes the raw integer and converts it itself. It covers LoginTypeKakao, LoginTypeMapleId and
 * LoginTypePlayPark, which the other helpers lack, but has no branch for LoginTypePlayNow, so that
 * type gets an empty label.
 */
fun getNameFromLoginType(localizedContext: Context, loginType: Int) : String {
    return when(NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
        NXToyLoginType.LoginTypeNaver,
        NXToyLoginType.LoginTypeNaverChannel -> localizedContext.getString(R.string.nplogin_type_naver_btn)
        NXToyLoginType.LoginTypeNXCom,
        NXToyLoginType.LoginTypeNXArena,
        NXToyLoginType.LoginTypeNXJapan -> localizedContext.getString(R.string.nplogin_type_nexon_btn)
        NXToyLoginType.LoginTypeFaceBook -> localizedContext.getString(R.string.nplogin_type_facebook_btn)
        NXToyLoginType.LoginTypeGoogle -> localizedContext.getString(R.string.nplogin_type_gplus_btn)
        NXToyLoginType.LoginTypeTwitter -> localizedContext.getString(R.string.nplogin_type_twitter_btn)
        NXToyLoginType.LoginTypeGuest -> localizedContext.getString(R.string.nplogin_type_guest_btn)
        NXToyLoginType.LoginTypeGameCenter -> localizedContext.getString(R.string.nplogin_type_gamecenter_btn)
        NXToyLoginType.LoginTypeApple -> localizedContext.getString(R.string.nplogin_type_apple_signin_btn)
        NXToyLoginType.LoginTypeLine -> localizedContext.getString(R.string.nplogin_type_line_btn)
        NXToyLoginType.LoginTypeBeanfun -> localizedContext.getString(R.string.nplogin_type_beanfun_btn)
        NXToyLoginType.LoginTypeKakao -> localizedContext.getString(R.string.nplogin_type_kakao_btn)
        NXToyLoginType.LoginTypeMapleId -> localizedContext.getString(R.string.nplogin_type_mapleid_btn)
        NXToyLoginType.LoginTypePlayPark -> localizedContext.getString(R.string.nplogin_type_playpark_btn)
        else -> ""
    }
}
