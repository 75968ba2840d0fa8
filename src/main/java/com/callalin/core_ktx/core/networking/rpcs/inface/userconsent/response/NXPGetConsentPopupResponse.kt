/*
 * Maps the consent popup answer from JSON: snake_case properties match their keys as written, and
 * @SerializedName binds the two camelCase ones. Since every parameter has a default, a key the
 * JSON leaves out keeps that default.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPConsentPopupContentsInfo
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus

/**
 * A placement's consent popup in the user's language, with the user's stored answer.
 */
data class NXPGetConsentPopupResponse(val result: ResultSet = ResultSet()) : NXPSdkApiResponseBase() {
    /**
     * Without agreement_status the status reads as None, and agreedAt stays null.
     */
    data class ResultSet(
        val placement_code: String? = null,
        val button_type: String? = null,
        val contents_info: NXPConsentPopupContentsInfo? = null,
        @SerializedName("agreement_status") val agreementStatus: NXPUserConsentAgreementStatus = NXPUserConsentAgreementStatus.None,
        @SerializedName("agreed_at") val agreedAt: String? = null
    )
}
