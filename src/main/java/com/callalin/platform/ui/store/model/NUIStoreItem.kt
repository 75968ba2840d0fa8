package com.callalin.platform.ui.store.model

/**
 * Represents an item that can be purchased in the NUI store.
 *
 * @property itemCode Code of product
 * @property isPurchasable Whether the product can be purchased
 */
@ConsistentCopyVisibility
data class NUIStoreItem internal constructor(
    val itemCode: String,
    val isPurchasable: Boolean = false
)
