package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/**
 * The SDK API server names its error fields "code", "message" and "detail".
 */
class NXPSdkApiRequestManagerDeserializeRule : NXPCustomDeserializeField {
    override val alternateErrorCodeName: String
        get() = "code"
    override val alternateErrorTextName: String
        get() = "message"
    override val alternateErrorDetailName: String
        get() = "detail"
}
