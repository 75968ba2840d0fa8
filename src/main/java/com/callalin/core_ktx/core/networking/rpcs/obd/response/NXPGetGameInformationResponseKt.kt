/*
 * Turns a game information response into an org.json JSONObject through Gson.
 */
@file:JvmName("NXPGetGameInformationResponseKt")

package com.callalin.core_ktx.core.networking.rpcs.obd.response

import com.callalin.core_ktx.core.utils.NXPJsonUtil

import org.json.JSONObject

/**
 * Uses newBuilder so the added exclusion strategy leaves the shared Gson unchanged; a null JSON
 * string falls back to an empty object.
 */
fun NXPGetGameInformationResponse.toJsonObject(): JSONObject =
    JSONObject(NXPJsonUtil.serializeNullsGson.newBuilder()
        .addSerializationExclusionStrategy(SerializationExclusionStrategy())
        .create()
        .toJson(this) ?: "{}")
