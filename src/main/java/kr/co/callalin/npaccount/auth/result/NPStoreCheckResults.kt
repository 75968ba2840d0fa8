package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The cart made by initCart: its id.
 */
class NPInitCartResult(errorCode: Int = 0, errorText: String? = "", errorDetail: String? = "", val cartId: String = "") :
    NXToyResult(errorCode, errorText, errorDetail) {
    override fun toString() = "NPInitCartResult(errorCode=$errorCode, errorText=$errorText, cartId=$cartId)"
}

/**
 * How many products the cart holds.
 */
class NPGetCartProductCountResult(errorCode: Int = 0, errorText: String? = "", errorDetail: String? = "", val count: Int = 0) :
    NXToyResult(errorCode, errorText, errorDetail) {
    override fun toString() = "NPGetCartProductCountResult(errorCode=$errorCode, errorText=$errorText, count=$count)"
}

/**
 * The pages (URLs) of the calls asked for by getPLCCInfo, by the call's name.
 */
class NXPGetUrlCallSettingsResult(errorCode: Int = 0, errorText: String? = "", errorDetail: String? = "", val urlCallSettings: Map<String, String> = emptyMap()) :
    NXToyResult(errorCode, errorText, errorDetail) {
    override fun toString() = "NXPGetUrlCallSettingsResult(errorCode=$errorCode, errorText=$errorText, urlCallSettings=$urlCallSettings)"
}
