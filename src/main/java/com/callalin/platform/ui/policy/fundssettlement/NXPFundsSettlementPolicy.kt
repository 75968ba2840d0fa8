package com.callalin.platform.ui.policy.fundssettlement

import android.app.Activity
import android.content.Context
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

/**
 * The funds settlement policy: whether the signed-in user's purchases need an age check or an item
 * confirmation, and a purchase recorded under it.
 */
interface NXPFundsSettlementPolicy {
    fun getPolicy(activity: Activity, listener: NUILegacyListener)

    fun putPolicy(context: Context, productId: String, listener: NUILegacyListener)
}
