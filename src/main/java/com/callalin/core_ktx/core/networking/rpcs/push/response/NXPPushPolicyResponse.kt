package com.callalin.core_ktx.core.networking.rpcs.push.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.google.gson.JsonObject

/**
 * The user's push policies (ad, night and the game's own) as the push server keeps them.
 */
class NXPPushPolicyResponse(val policies: JsonObject? = null) : NXPResponse
