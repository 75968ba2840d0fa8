/*
 * Holds a named group together with its list of path strings.
 */
package com.callalin.core_ktx.core.networking.rpcs.obd.model

data class NXPSubGroup(
    val name: String,
    val paths: List<String>,
)
