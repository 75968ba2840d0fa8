/*
 * Holds the product ids to query and the store system; outside the module, instances come only
 * from Builder, and toString prints each property by name.
 */
package com.callalin.platform.ui.store.model

@ConsistentCopyVisibility
data class NUIProductsParams internal constructor(
    val productIds: List<String>,
    var systemType: NUIStoreSystemType
) {

    override fun toString(): String {
        val properties = listOf(
            NUIProductsParams::productIds,
            NUIProductsParams::systemType
        )

        // Each property reference gives its name and value, producing text such as
        // NUIProductsParams(productIds=[a, b], systemType=...).
        return properties.map { it.name to it.get(this) }.joinToString(
            separator = ", ",
            prefix = NUIProductsParams::class.simpleName + "(",
            postfix = ")"
        ) { p ->
            "${p.first}=${p.second}"
        }
    }

    class Builder(private val productIds: List<String>) {
        fun build() : NUIProductsParams {
            // Every built instance starts as Universal; systemType is a var, so callers can change
            // it afterwards.
            return NUIProductsParams(productIds, NUIStoreSystemType.Universal)
        }
    }
}
