package com.callalin.core_ktx.core.networking.rpcs.bolt.policy.model

/**
 * The open API policy's state on the server: 1 enabled, 2 disabled.
 */
data class NXPNexonOpenApiEnable(val state: Int = 0)
