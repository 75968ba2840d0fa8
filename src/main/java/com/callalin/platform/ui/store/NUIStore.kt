package com.callalin.platform.ui.store

import com.callalin.platform.ui.store.model.NUIVendorType

import android.app.Activity
import android.content.Context
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

/**
 * The store's entry point: the game's identifiers that every stamp call carries, and the client
 * that does the store's work once initializeIAP has run.
 */
object NUIStore {
    private val config get() = NXPApplicationConfigManager.getInstance()

    internal val ticket: String get() = config.serviceKey
    internal val clientId: String get() = config.clientId
    /**
     * The market the app is published on (gps, one, sgs), from the configuration's store type.
     */
    internal val marketType: String get() = config.storeType
    internal val packageName: String get() = NXPApplicationManager.applicationContext?.packageName.orEmpty()
    internal val deliveryVersion: Int get() = client?.deliveryVersion ?: 0

    /**
     * When set, each order state asks on this activity whether to go on.
     */
    var activityForDebug: Activity? = null

    private var client: NUIStoreClientInterface? = null

    internal fun getStore(): NUIStoreClientInterface = client
        ?: NUIStoreNotInitializedImpl(NUIStoreError(NUIStoreErrorCodeConstants.InitializeFailed.rawValue, "Store is not initialized.", "Call initializeIAP first."))

    fun initializeIAP(context: Context) {
        if (client != null) return
        NXPStorePreference.initialize(context.applicationContext)
        client = NUIStoreClientImpl()
    }

    fun dispose() {
        (client as? Disposable)?.dispose()
        if (client != null) NUIVendorHolder.get.vendor.dispose()
        client = null
    }

    /** Java's NUIStore.Companion.getVendorType(): the initialized store's vendor, or null */
    object Companion {
        @JvmStatic
        fun getVendorType(): NUIVendorType? = client?.vendorType
    }
}

typealias NUIEntitlement = com.callalin.platform.ui.store.model.NUIOoapEntitlement

internal interface Disposable {
    fun dispose()
}

/**
 * The vendor's own error, carried as a store error's underlying error.
 */
internal data class VendorError(val message: String)

/**
 * Marks in the store's log each order state a transaction is about to go through and has gone
 * through.
 */
internal object NUIStoreBillingProcessor {
    fun willProcess(status: NUIStoreTransactionStatus, transaction: NUIStoreTransaction) = NUIStoreLog.dd("will $status: $transaction")

    fun didProcess(status: NUIStoreTransactionStatus, transaction: NUIStoreTransaction) = NUIStoreLog.dd("did $status: $transaction")
}
