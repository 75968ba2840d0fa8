package com.callalin.platform.ui.policy.nexonopenapi.model

/**
 * Whether the open API policy is on.
 */
data class NUINexonOpenApiEnable(val state: Boolean)
