/*
 * Models the items of the base plate as a sealed family of recipes and builds one from a server
 * type string, a title and a meta map. createWithMeta looks the type up among NUIRecipeConstants
 * by its wire value. Simple recipes are constructed directly, while kinds that need extra fields
 * get the meta map through a per-kind factory. Every recipe carries its title and its type as
 * code, shares one drawable icon and has an id built from both.
 */
package com.callalin.platform.ui.plate.model

import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R

/**
 * A recipe (item) of the base plate: what tapping it opens. [code] is the recipe's type as the
 * server names it; every recipe shows the one placeholder icon.
 */
sealed class NUIRecipe(open val title: String, open val code: String) {
    /**
     * A getter rather than a stored field, so every subclass returns the same drawable.
     */
    val icon: Int get() = R.drawable.ic_nui_recipe
    /**
     * Computed on each read from code and title. For example, code "X" and title "Help" give
     * "X/Help", and two recipes with the same type and title share an id.
     */
    val id: String get() = "$code/$title"

    enum class GameRating { ALL, Y12, Y15, TEST, JUVENILES }

    enum class UrlIconType { LINK, BALANCE, COMPANY, GUIDE, PAYMENT, ERROR_REPORT, SUGGESTION }

    /**
     * Each subclass redeclares title and code as constructor properties, so equals, hashCode,
     * toString and copy include them. Two recipes of different classes are never equal, even with
     * the same title and code.
     */
    data class BatchNotice(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class Notice(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class FAQ(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class Terms(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class Account(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class CustomerCenter(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class NexonCustomerCenter(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class GameInfo(override val title: String, val param: String, val rating: GameRating, override val code: String) : NUIRecipe(title, code)
    data class Url(override val title: String, val url: String, val iconType: UrlIconType, override val code: String) : NUIRecipe(title, code)
    data class UrlBypass(override val title: String, val url: String, val iconType: UrlIconType, override val code: String) : NUIRecipe(title, code)
    data class UrlExternal(override val title: String, val url: String, val iconType: UrlIconType, override val code: String) : NUIRecipe(title, code)
    data class DataBackup(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class DataRestore(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class Meta(override val title: String, val meta: String, override val code: String) : NUIRecipe(title, code)
    data class PushSetting(
        override val title: String, val pushButtonName: String, val smsButtonName: String,
        val nightPushButtonName: String, val emailButtonName: String, override val code: String
    ) : NUIRecipe(title, code)
    data class Today(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class Probability(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class Community(override val title: String, val params: Map<String, String>, override val code: String) : NUIRecipe(title, code)
    data class KRPCAccountDeletion(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class GlobalAccountDeletion(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class KakaoAccount(override val title: String, override val code: String) : NUIRecipe(title, code)
    data class UserConsentList(override val title: String, val items: String, override val code: String) : NUIRecipe(title, code)
    data class NexonOpenAPIPolicy(override val title: String, val buttonName: String, override val code: String) : NUIRecipe(title, code)
    /**
     * The raw type string is kept as code, so an unmatched type still appears in code and id.
     */
    data class NotImplemented(override val title: String, val type: String) : NUIRecipe(title, type)

    companion object {
        /**
         * The recipe of [type] (a [NUIRecipeConstants] wire value) built from its [meta]; an
         * unknown type is NotImplemented.
         */
        fun createWithMeta(type: String, title: String, meta: Map<String, Any?>): NUIRecipe =
            when (NUIRecipeConstants.entries.firstOrNull { it.type == type }) {
                // firstOrNull sends a type that matches no constant to the null branch instead of
                // throwing. Because every constant and null has a branch, the when needs no else,
                // and a new constant without a branch fails to compile.
                NUIRecipeConstants.BATCH_NOTICE -> BatchNotice(title, type)
                NUIRecipeConstants.NOTICE -> Notice(title, type)
                NUIRecipeConstants.FAQ -> FAQ(title, type)
                NUIRecipeConstants.TERMS -> Terms(title, type)
                NUIRecipeConstants.ACCOUNT -> Account(title, type)
                NUIRecipeConstants.CUSTOMER_CENTER -> CustomerCenter(title, type)
                NUIRecipeConstants.NEXON_CUSTOMER_CENTER -> NexonCustomerCenter(title, type)
                // Kinds with extra fields get the whole meta map and the type, which becomes their
                // code.
                NUIRecipeConstants.GAME_INFO -> GameInfoFactory.create(title, meta, type)
                // The three URL kinds share one factory, which is passed the type both as its
                // first and its last argument.
                NUIRecipeConstants.URL, NUIRecipeConstants.URL_BYPASS_AUTH, NUIRecipeConstants.URL_EXTERNAL ->
                    UrlRecipeFactory.create(type, title, meta, type)
                NUIRecipeConstants.DATA_BACKUP -> DataBackup(title, type)
                NUIRecipeConstants.DATA_RESTORE -> DataRestore(title, type)
                // A missing or null "meta" entry gives an empty string, and any other value is
                // stored by its toString.
                NUIRecipeConstants.META -> Meta(title, meta["meta"]?.toString().orEmpty(), type)
                NUIRecipeConstants.PUSH_SETTING -> PushSettingFactory.create(title, meta, type)
                NUIRecipeConstants.TODAY -> Today(title, type)
                NUIRecipeConstants.PROBABILITY -> Probability(title, type)
                NUIRecipeConstants.COMMUNITY -> CommunityFactory.create(title, meta, type)
                NUIRecipeConstants.KRPC_ACCOUNT_DELETION -> KRPCAccountDeletion(title, type)
                NUIRecipeConstants.GLOBAL_ACCOUNT_DELETION -> GlobalAccountDeletion(title, type)
                NUIRecipeConstants.KAKAO_ACCOUNT -> KakaoAccount(title, type)
                NUIRecipeConstants.USER_CONSENT_LIST -> UserConsentListFactory.create(title, meta, type)
                NUIRecipeConstants.NEXON_OPEN_API_POLICY -> NexonOpenApiFactory.create(title, meta, type)
                // Unknown types still yield a recipe rather than failing, so one new server type
                // does not break building the rest of the plate.
                null -> NotImplemented(title, type)
            }
    }
}

/**
 * This meta as JSON text, "" when it cannot be written.
 */
internal fun Map<String, Any?>.toJsonString(): String = NXPJsonUtil.toJsonString(this).orEmpty()
