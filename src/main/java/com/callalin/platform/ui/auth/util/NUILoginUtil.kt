/*
 * Maps login types to the localized texts and drawables that the login screens show for them, and
 * adds a few screen helpers. Most functions turn an Int login type into the NXToyLoginType enum
 * with convertIntLoginTypeToEnumLoginType and pick a result in a `when`. A type with no branch
 * yields an empty string or -1. Texts are read from a context that NUILocaleManager localizes. The
 * Arena branches read NXToyCommonPreferenceController on each call, so their text follows the
 * current values of those flags. The functions share no state of their own and can be called in
 * any order.
 */
@file:JvmName("NUILoginUtil")

package com.callalin.platform.ui.auth.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.autofill.AutofillManager
import androidx.annotation.RequiresApi
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyLoginType.*
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Takes the enum directly and fills the login type's format string with userName. Guest ignores
 * the name. Beanfun has no branch here and falls to `else`, giving an empty string, while the
 * overload below does cover it.
 */
fun getUserNameAsLoginTypeText(context: Context, loginType: NXToyLoginType, userName: String, locale: NXPLocale.LOCALE?): String {
    val resultString: String
    // A null locale falls back to the device locale from NXPDevice, so the caller's locale wins
    // only when one is given.
    val localContext = NUILocaleManager.localizedContext(context, locale ?: NXPDevice.getLocale())

        resultString = when (loginType) {
            LoginTypeNXCom, LoginTypeNXJapan -> localContext.getString(R.string.nplogin_login_text_msg_nxcom).format(userName)
            LoginTypeNXArena -> {
                // The Japanese Arena text is chosen only when both conditions hold. For example,
                // useArenaCSByRegion true with initCountryFlag "KR", or false with "JP", both give
                // the same text as NX com.
                val toyController = NXToyCommonPreferenceController.getInstance()
                // 아레나 사용시 로그인 정보 표시가 다름
                if (toyController.useArenaCSByRegion && "JP" == toyController.initCountryFlag) {
                    localContext.getString(R.string.nplogin_login_text_msg_arena_jp).format(userName)
                } else {
                    localContext.getString(R.string.nplogin_login_text_msg_nxcom).format(userName)
                }
            }
            LoginTypeGuest -> localContext.getString(R.string.nplogin_login_text_msg_guest)
            LoginTypeFaceBook -> localContext.getString(R.string.nplogin_login_text_msg_facebook).format(userName)
            LoginTypeGoogle -> localContext.getString(R.string.nplogin_login_text_msg_google).format(userName)
            LoginTypeNaver, LoginTypeNaverChannel -> localContext.getString(R.string.nplogin_login_text_msg_naver).format(userName)
            LoginTypeTwitter -> localContext.getString(R.string.nplogin_login_text_msg_twitter).format(userName)
            LoginTypeGameCenter -> localContext.getString(R.string.nplogin_login_text_msg_gamecenter).format(userName)
            LoginTypeApple -> localContext.getString(R.string.nplogin_login_text_msg_apple).format(userName)
            LoginTypeLine -> localContext.getString(R.string.nplogin_login_text_msg_line).format(userName)
            LoginTypePlayNow -> localContext.getString(R.string.nplogin_login_text_msg_playnow).format(userName)
            else -> ""
        }
    return resultString
}

/**
 * Unlike the overload above, this one takes no locale and accepts a null name. A null name is
 * turned into "" before formatting, so the message shows an empty name rather than the text
 * "null".
 */
fun getUserNameAsLoginTypeText(
    context: Context,
    loginType: NXToyLoginType,
    name: String?
) = NUILocaleManager.localizedContext(context).let { localContext ->
    val displayName = name ?: ""
    when (loginType) {
        LoginTypeNXCom, LoginTypeNXJapan -> localContext.getString(R.string.nplogin_login_text_msg_nxcom).format(displayName)
        // Same Arena rule as the overload above: the JP text is used only when the region flag is
        // on and the init country is "JP".
        LoginTypeNXArena -> {
            val toyController = NXToyCommonPreferenceController.getInstance()
            // 아레나 사용시 로그인 정보 표시가 다름
            if (toyController.useArenaCSByRegion && "JP" == toyController.initCountryFlag) {
                localContext.getString(R.string.nplogin_login_text_msg_arena_jp).format(displayName)
            } else {
                localContext.getString(R.string.nplogin_login_text_msg_nxcom).format(displayName)
            }
        }
        LoginTypeGuest -> localContext.getString(R.string.nplogin_login_text_msg_guest)
        LoginTypeFaceBook -> localContext.getString(R.string.nplogin_login_text_msg_facebook).format(displayName)
        LoginTypeGoogle -> localContext.getString(R.string.nplogin_login_text_msg_google).format(displayName)
        LoginTypeNaver, LoginTypeNaverChannel -> localContext.getString(R.string.nplogin_login_text_msg_naver).format(displayName)
        LoginTypeTwitter -> localContext.getString(R.string.nplogin_login_text_msg_twitter).format(displayName)
        LoginTypeGameCenter -> localContext.getString(R.string.nplogin_login_text_msg_gamecenter).format(displayName)
        LoginTypeApple -> localContext.getString(R.string.nplogin_login_text_msg_apple).format(displayName)
        LoginTypeLine -> localContext.getString(R.string.nplogin_login_text_msg_line).format(displayName)
        LoginTypePlayNow -> localContext.getString(R.string.nplogin_login_text_msg_playnow).format(displayName)
        LoginTypeBeanfun -> localContext.getString(R.string.nplogin_login_text_msg_beanfun).format(displayName)
        else -> ""
    }
}

/**
 * At most one branch appends, so the builder holds either a single localized button label or
 * nothing. Unmatched types such as PlayNow return "".
 */
fun getLoginButtonDisplayText(context: Context, loginType: Int): String {
    val resultString = StringBuilder()
    val localContext = NUILocaleManager.localizedContext(context)
    // The rest of the function branches on the enum produced from the stored Int.
    val type = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
    when (type) {
        LoginTypeNXCom, LoginTypeNXJapan -> resultString.append(localContext.getString(R.string.npres_sign_in_nexon))
        LoginTypeNXArena -> {
            val toyController = NXToyCommonPreferenceController.getInstance()
            // 아레나 사용시 로그인 정보 표시가 다름
            if (toyController.useArenaCSByRegion && "JP" == toyController.initCountryFlag) {
                resultString.append(localContext.getString(R.string.npres_sign_in_arena_jp))
            } else {
                resultString.append(localContext.getString(R.string.npres_sign_in_nexon))
            }
        }
        LoginTypeGuest -> resultString.append(localContext.getString(R.string.npres_sign_in_guest))
        LoginTypeFaceBook -> resultString.append(localContext.getString(R.string.npres_sign_in_facebook))
        LoginTypeGoogle -> resultString.append(localContext.getString(R.string.npres_sign_in_google))
        LoginTypeNaver, LoginTypeNaverChannel -> resultString.append(localContext.getString(R.string.npres_sign_in_naver))
        LoginTypeTwitter -> resultString.append(localContext.getString(R.string.npres_sign_in_twitter))
        LoginTypeGameCenter -> resultString.append(localContext.getString(R.string.npres_sign_in_gamecenter))
        LoginTypeApple -> resultString.append(localContext.getString(R.string.npres_sign_in_apple))
        LoginTypeLine -> resultString.append(localContext.getString(R.string.npres_sign_in_line))
        LoginTypeBeanfun -> resultString.append(localContext.getString(R.string.npres_sign_in_gamania))
        LoginTypeNexonPlay -> resultString.append(localContext.getString(R.string.npres_sign_in_nexonplay))
        // Kakao, MapleId and PlayPark reuse the nplogin_type_*_btn strings that
        // getNameFromLoginType also returns, instead of npres_sign_in_* strings.
        LoginTypeKakao -> resultString.append(localContext.getString(R.string.nplogin_type_kakao_btn))
        LoginTypeMapleId -> resultString.append(localContext.getString(R.string.nplogin_type_mapleid_btn))
        LoginTypePlayPark -> resultString.append(localContext.getString(R.string.nplogin_type_playpark_btn))
        else -> {
        }
    }
    return resultString.toString()
}

/**
 * Returns -1 when a type has no background, e.g. Kakao, MapleId, PlayPark or PlayNow. A caller
 * must check for -1 before passing the value on as a drawable id.
 */
fun getLoginSelectorResourceId(loginType: Int): Int {
    var resourceId = -1
    val type = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
    when (type) {
        LoginTypeNXCom, LoginTypeNXJapan -> resourceId = R.drawable.bg_signin_nexon_light
        // Arena always gets the Nexon background. The JP preference check used for the text does
        // not apply to drawables.
        LoginTypeNXArena -> resourceId = R.drawable.bg_signin_nexon_light
        LoginTypeGuest -> resourceId = R.drawable.bg_signin_guest_light
        LoginTypeFaceBook -> resourceId = R.drawable.bg_signin_facebook_light
        LoginTypeGoogle -> resourceId = R.drawable.bg_signin_google_light
        LoginTypeNaver, LoginTypeNaverChannel -> resourceId = R.drawable.bg_signin_naver_light
        LoginTypeTwitter -> resourceId = R.drawable.bg_signin_x_light
        LoginTypeGameCenter -> resourceId = R.drawable.bg_signin_playgame_light
        LoginTypeApple -> resourceId = R.drawable.bg_signin_apple_light
        LoginTypeLine -> resourceId = R.drawable.bg_signin_line_light
        LoginTypeBeanfun -> resourceId = R.drawable.bg_signin_gamapass_light
        LoginTypeNexonPlay -> resourceId = R.drawable.bg_signin_nexonplay_light
        else -> {
        }
    }
    return resourceId
}

/**
 * A localized context is created inside each branch. `name` is a val assigned exactly once per
 * branch, and the `else` keeps that assignment definite.
 */
fun getNameFromLoginType(context: Context, loginType: Int): String {
    val name: String
    val type = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
    when (type) {
        // Arena is grouped with NX com here with no JP check, so it always gets the Nexon name.
        LoginTypeNXCom, LoginTypeNXArena, LoginTypeNXJapan -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_nexon_btn)
        LoginTypeGuest -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_guest_btn)
        LoginTypeFaceBook -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_facebook_btn)
        LoginTypeGoogle -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_gplus_btn)
        LoginTypeNaver, LoginTypeNaverChannel -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_naver_btn)
        LoginTypeTwitter -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_twitter_btn)
        LoginTypeGameCenter -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_gamecenter_btn)
        LoginTypeApple -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_apple_signin_btn)
        LoginTypeLine -> name = NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_line_btn)
        LoginTypeKakao -> name = NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_kakao_btn)
        LoginTypeMapleId -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_mapleid_btn)
        LoginTypePlayPark -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_playpark_btn)
        LoginTypeBeanfun -> name =
            NUILocaleManager.localizedContext(context).getString(R.string.nplogin_type_beanfun_btn)
        else -> name = ""
    }
    return name
}

/**
 * Compares the screen's pixel width with twice the login button width. For example, with a button
 * width of 300 px, a 540 px wide screen gives 540 < 600, so it returns ORIENTATION_PORTRAIT even
 * when the configuration says landscape. A 1280 px screen passes the configuration's value through
 * unchanged.
 */
fun getOrientation(context: Context) = context.resources.configuration.orientation.let { orientation ->
    // Screens too narrow for two login buttons side by side are treated as portrait
    if (context.resources.displayMetrics.widthPixels < context.resources.getDimensionPixelSize(R.dimen.login_selector_login_button_width) * 2)
        Configuration.ORIENTATION_PORTRAIT
    else
        orientation
}

/**
 * Returns the account icon for a type, or -1 when none applies. PlayNow shares the guest icon.
 * Types such as Kakao, MapleId and PlayPark get -1.
 */
fun loginIconType(loginType : Int) : Int {
    var resourceId: Int = -1
    val type = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
    when (type) {
        // All three Nexon variants, including Arena, map to the same icon.
        LoginTypeNXCom, LoginTypeNXArena, LoginTypeNXJapan -> resourceId = R.drawable.ic_account_nexon
        LoginTypeGuest, LoginTypePlayNow -> resourceId = R.drawable.ic_account_guest
        LoginTypeFaceBook -> resourceId = R.drawable.ic_account_facebook
        LoginTypeGoogle -> resourceId = R.drawable.ic_account_google
        LoginTypeNaver, LoginTypeNaverChannel -> resourceId = R.drawable.ic_account_naver
        LoginTypeTwitter -> resourceId = R.drawable.ic_account_x
        LoginTypeGameCenter -> resourceId = R.drawable.ic_account_playgame
        LoginTypeApple -> resourceId = R.drawable.ic_account_apple
        LoginTypeLine -> resourceId = R.drawable.ic_account_line
        LoginTypeBeanfun -> resourceId = R.drawable.ic_account_gamapass
        else -> {}
    }
    return resourceId
}

/**
 * AutofillManager exists only from API 26, hence the annotation; callers on older devices must
 * guard the call.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun saveAccountInfoToAutofillService(activity : Activity) {
    // getSystemService can return null, for example where autofill is unavailable. The safe call
    // then skips the commit.
    val autofillManager = activity.getSystemService(AutofillManager::class.java)
    // commit() tells the autofill framework that the current autofill context is finished. This
    // lets the service offer to save the credentials the user entered.
    autofillManager?.commit()
}

/**
 * Shows [view]'s terms and privacy policy links, [termsId] and [privacyId], each tagged with its
 * own text, which tells [listener] which was pressed.
 */
fun showTermsAndPrivacyPolicyLinks(view: android.view.View, termsId: Int, privacyId: Int, listener: android.view.View.OnClickListener) {
    // The link texts come from the localized context, so the tag the listener reads matches the
    // UI's locale.
    val localized = NUILocaleManager.localizedContext(view.context)
    // Pairs each view id with its string resource: terms first, then privacy policy.
    listOf(termsId to R.string.npres_auth_arena_terms_of_use_link, privacyId to R.string.npres_auth_arena_privacy_policy_link).forEach { (id, text) ->
        view.findViewById<android.view.View>(id)!!.apply {
            tag = localized.getString(text)
            // The links are made visible here; their previous visibility does not matter.
            visibility = android.view.View.VISIBLE
            // The same listener is set on both links, so it tells them apart only by the tag set
            // above.
            setOnClickListener(listener)
        }
    }
}
