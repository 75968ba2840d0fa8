/*
 * Pairs each market constant with a fixed lowercase string code, exposed as rawValue.
 */
package com.callalin.platform.ui.store.model

enum class NUIMarketType(val rawValue: String) {
    Google("gps"),
    One("one"),
    Samsung("sgs"),
    Apple("aas")
}
