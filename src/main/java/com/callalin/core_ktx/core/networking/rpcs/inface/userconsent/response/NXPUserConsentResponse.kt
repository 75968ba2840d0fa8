/*
 * Maps the stored consent answer from JSON, binding the camelCase properties to their snake_case
 * keys with @SerializedName.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus

/**
 * The user's stored answer for one placement.
 */
data class NXPUserConsentResponse(val result: ResultSet = ResultSet()) : NXPSdkApiResponseBase() {
    /**
     * Same fields and defaults as the popup answer's agreement: missing keys give None and null.
     */
    data class ResultSet(
        @SerializedName("agreement_status") val agreementStatus: NXPUserConsentAgreementStatus = NXPUserConsentAgreementStatus.None,
        @SerializedName("agreed_at") val agreedAt: String? = null
    )
}
