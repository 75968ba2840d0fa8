package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model

import com.google.gson.annotations.SerializedName

/**
 * The user's answer to a consent popup, as the server's agreement_status number: None before any
 * answer, Unknown when it could not be read.
 */
enum class NXPUserConsentAgreementStatus(val value: Int) {
    @SerializedName("-1") Unknown(-1),
    @SerializedName("0") None(0),
    @SerializedName("1") Agree(1),
    @SerializedName("2") Disagree(2),
}
