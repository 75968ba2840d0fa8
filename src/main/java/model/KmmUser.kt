/*
 * A serializable user record, built on ParseObject, that holds profile, payout-account and
 * earnings fields and derives display values from them. The profile image is a fixed icon for
 * business or high-privilege users; otherwise it falls back through an uploaded file, a stored
 * URL, then a Facebook picture. The payout helpers turn missing earnings into zero totals, so
 * callers only need to check for nonzero USD or KRW. The unhashed screen name comes from SdkConfig
 * for the signed-in user and from a ThinkerDataManager lookup for everyone else.
 */
package model

import app.cloud.SdkConfig
import app.cloud.ThinkerDataManager
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KmmUser(
    val screenName: String? = null,
    val email: String? = null,
    val profileImage: KmmParseFile? = null,
    val imageURL: String? = null,
    val basicProfileSetup: Boolean = false,
    val initialRole: String? = null,
    val devices: List<String>? = null,
    val deviceInfo: List<Map<String, String>>? = null,
    val lastActiveRole: String? = null,
    val phoneNumber: String? = null,
    val convertType: String? = null,
    val connectedBank: KmmBankInfo? = null,
    val bankInfo: Map<String, String>? = null,
    val nexonPhoneAuth: KmmNEXONPhoneAuth? = null,
    val facebookId: String? = null,
    val privilege: Int = 0,
    val useMockLocation: Boolean = false,
    val paypalEmail: String? = null,
    val isPaypalEmailVerified: Boolean = false,
    val amazonEmail: String? = null,
    val isAmazonEmailVerified: Boolean = false,
    val nexonId: String? = null,
    val totalEarning: Float = 0f,
    val totalEarnings: TotalEarnings? = null,
    val upcomingCredits: UpcomingCredits? = null
) : ParseObject() {

    @SerialName("isAnonymous")
    var isAnonymous: Boolean = false

    /**
     * A null shouldConsiderBusiness counts as false. Privilege is checked whether or not that flag
     * is set, so privilege 4 returns the icon even when a profile image exists.
     */
    fun getProfileImageUrl(shouldConsiderBusiness: Boolean?): String? {
        if (shouldConsiderBusiness == true && initialRole == "business") {
            return "thinker_app_icon"
        }

        if (privilege > 3) {
            return "thinker_app_icon"
        }

        // The first non-null source wins. An uploaded file beats imageURL even when its own url is
        // null.
        return when {
            profileImage != null -> profileImage.url
            imageURL != null -> imageURL
            facebookId != null -> "https://graph.facebook.com/${facebookId}/picture?type=normal"
            else -> null
        }
    }

    fun getTotalPayouts(): TotalEarnings {
        return totalEarnings ?: TotalEarnings(0f, 0f)
    }

    fun hasPayoutHistory(): Boolean {
        val payouts = getTotalPayouts()
        // Any nonzero value counts, including a negative one.
        return payouts.usd != 0f || payouts.krw != 0f
    }

    fun hasUpcomingPayout(): Boolean {
        val upcomingCredits = getTotalUpcomingCredits()
        return upcomingCredits.krw != 0f || upcomingCredits.usd != 0f
    }

    fun getTotalUpcomingCredits(): TotalEarnings {
        val credits = upcomingCredits
        if (credits == null) {
            return TotalEarnings(0f, 0f)
        }

        // Each present channel adds its amounts and absent ones add nothing. For example, bank usd
        // 5 plus paypal usd 2.5 gives 7.5 USD.
        var dollarEstimate = 0f
        var wonEstimate = 0f

        credits.bank?.let { bank ->
            dollarEstimate += bank.usd
            wonEstimate += bank.krw
        }

        credits.paypal?.let { paypal ->
            dollarEstimate += paypal.usd
            wonEstimate += paypal.krw
        }

        credits.amazon?.let { amazon ->
            dollarEstimate += amazon.usd
            wonEstimate += amazon.krw
        }

        credits.other?.let { other ->
            dollarEstimate += other.usd
            wonEstimate += other.krw
        }

        return TotalEarnings(dollarEstimate, wonEstimate)
    }

    fun setAsAnonymous(isAnonymous: Boolean) {
        this.isAnonymous = isAnonymous
    }

    fun getUnHashedScreenName(): String? {
        // This compares against the current session's userId from SdkConfig.
        return if (objectId == SdkConfig.userId) {
            SdkConfig.unHashedScreenName
        } else {
            // The result is null when the dictionary is null or has no entry for this objectId.
            ThinkerDataManager.getUnHashedScreenNameDic()?.get(objectId)
        }
    }
}
