package com.callalin.core_ktx.core.networking.rpcs.inface.security.response

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase

/**
 * The SDK's keys by name ("boara", "incart").
 */
class NXPGetSdkKeysResponse(val result: Map<String, String> = emptyMap()) : NXPSdkApiResponseBase()
