/*
 * Builds the ordered lists of order states that NUIOrder.process can run, with one public entry
 * per flow: new payment, restore and delivery check. The payment list is chosen by the first
 * product's type. Restore lists are chosen first by transaction type and then by status, with
 * shorter lists for statuses VendorPurchased and Purchased. Every state in a list is given the
 * same mutable transaction instance.
 */
package com.callalin.platform.ui.store.billing.order

import android.app.Activity
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampDeliveryType
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampIssueType
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.billing.order.state.DeliveryCheckState
import com.callalin.platform.ui.store.billing.order.state.IssueState
import com.callalin.platform.ui.store.billing.order.state.ProductInfoCheckState
import com.callalin.platform.ui.store.billing.order.state.PurchaseState
import com.callalin.platform.ui.store.billing.order.state.QuantityCheckState
import com.callalin.platform.ui.store.billing.order.state.SubscriptionIssueState
import com.callalin.platform.ui.store.billing.order.state.SubscriptionLinkState
import com.callalin.platform.ui.store.billing.order.state.VendorCheckState
import com.callalin.platform.ui.store.billing.order.state.VendorConsumeState
import com.callalin.platform.ui.store.billing.order.state.VendorPurchaseState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIBillingTransactionType
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

internal class NUIOrderStateFactory {

    companion object {
        /**
         * activity goes only to the vendor purchase and quantity check states, and viewDelegate
         * only to the quantity check in the fallback branch.
         */
        fun getPaymentList(
            activity: Activity,
            transaction: NUIStoreMutableTransaction,
            viewDelegate: NUIStoreViewDelegate
        ): List<NUIOrderState> {

            // No products gives an empty list, which NUIOrder.process rejects as an unknown order
            // state; with several products only the first one picks the branch.
            val product = transaction.products.firstOrNull() ?: return emptyList()

            return when (product.productType) {
                // Non-consumable and non-renewable products share one flow: issue with the Normal
                // issue type, buy from the vendor, deliver with the Normal delivery type, then
                // consume at the vendor.
                NUIProductType.NonConsumable,
                NUIProductType.NonRenewable -> {
                    listOf(
                        IssueState(
                            transaction = transaction,
                            issueType = NXPStampIssueType.Normal
                        ),
                        VendorPurchaseState(
                            transaction = transaction,
                            activity = activity
                        ),
                        PurchaseState(
                            transaction = transaction,
                            deliveryType = NXPStampDeliveryType.Normal
                        ),
                        VendorConsumeState(
                            transaction = transaction
                        )
                    )
                }

                // Subscriptions swap the issue and purchase steps for subscription issue and link
                // steps, keeping vendor purchase before them and vendor consume at the end.
                NUIProductType.AutoRenewable -> {
                    listOf(
                        SubscriptionIssueState(
                            transaction = transaction
                        ),
                        VendorPurchaseState(
                            transaction = transaction,
                            activity = activity
                        ),
                        SubscriptionLinkState(
                            transaction = transaction
                        ),
                        VendorConsumeState(
                            transaction = transaction
                        )
                    )
                }

                else -> {
                    // Any other product type gets the longest flow, which checks product info and
                    // quantity (the only step given viewDelegate) before the same issue, vendor
                    // purchase, purchase and consume steps as the non-consumable branch.
                    listOf(
                        ProductInfoCheckState(
                            transaction = transaction
                        ),
                        QuantityCheckState(
                            transaction = transaction,
                            viewDelegate = viewDelegate,
                            activity = activity
                        ),
                        IssueState(
                            transaction = transaction,
                            issueType = NXPStampIssueType.Normal
                        ),
                        VendorPurchaseState(
                            transaction = transaction,
                            activity = activity
                        ),
                        PurchaseState(
                            transaction = transaction,
                            deliveryType = NXPStampDeliveryType.Normal
                        ),
                        VendorConsumeState(
                            transaction = transaction
                        )
                    )
                }
            }
        }

        /**
         * Restore flow for non-subscription transactions, reached only through getRestoreList;
         * both branches deliver with the Restore delivery type.
         */
        private fun getPurchaseList(
            transaction: NUIStoreMutableTransaction,
        ): List<NUIOrderState> {

            return when (transaction.status) {
                // When the status is already VendorPurchased, only delivery and vendor consume
                // remain to run.
                NUIStoreTransactionStatus.VendorPurchased -> {
                    listOf(
                        PurchaseState(
                            transaction = transaction,
                            deliveryType = NXPStampDeliveryType.Restore
                        ),
                        VendorConsumeState(
                            transaction = transaction
                        )
                    )
                }

                else -> {
                    // Any other status starts from a recovering vendor check (isRecover = true)
                    // and issues with the Restore issue type; if the status is Initialized,
                    // NUIOrder.process has already run its own non-recovering vendor check before
                    // this one.
                    listOf(
                        VendorCheckState(
                            transaction = transaction,
                            isRecover = true
                        ),
                        IssueState(
                            transaction = transaction,
                            issueType = NXPStampIssueType.Restore
                        ),
                        PurchaseState(
                            transaction = transaction,
                            deliveryType = NXPStampDeliveryType.Restore
                        ),
                        VendorConsumeState(
                            transaction = transaction
                        )
                    )
                }
            }
        }

        /**
         * Picks a shorter list the further the status has advanced: VendorPurchased starts at
         * linking, and Purchased leaves only vendor consume.
         */
        private fun getSubscriptionList(
            transaction: NUIStoreMutableTransaction
        ): List<NUIOrderState> {
            return when (transaction.status) {
                NUIStoreTransactionStatus.VendorPurchased -> {
                    listOf(
                        SubscriptionLinkState(
                            transaction = transaction
                        ),
                        VendorConsumeState(
                            transaction = transaction
                        )
                    )
                }

                NUIStoreTransactionStatus.Purchased -> {
                    listOf(
                        VendorConsumeState(
                            transaction = transaction
                        )
                    )
                }

                else -> {
                    // Other statuses run the whole subscription restore: recovering vendor check,
                    // subscription issue with the Restore issue type, link, then consume.
                    listOf(
                        VendorCheckState(
                            transaction = transaction,
                            isRecover = true
                        ),
                        SubscriptionIssueState(
                            transaction = transaction,
                            issueType = NXPStampIssueType.Restore
                        ),
                        SubscriptionLinkState(
                            transaction = transaction
                        ),
                        VendorConsumeState(
                            transaction = transaction
                        )
                    )
                }
            }
        }

        /**
         * Always a one-state list; forceError defaults to null and is passed unchanged to
         * DeliveryCheckState.
         */
        fun getDeliveryList(
            transaction: NUIStoreMutableTransaction,
            forceError: NUIStoreError? = null,
        ): List<NUIOrderState> {
            return listOf(
                DeliveryCheckState(
                    transaction = transaction,
                    forceError = forceError
                )
            )
        }

        /**
         * Only Subscription transactions take the subscription restore path; every other
         * transaction type, whatever its products, goes to getPurchaseList.
         */
        fun getRestoreList(transaction: NUIStoreMutableTransaction): List<NUIOrderState> {
            return when (transaction.type) {
                NUIBillingTransactionType.Subscription -> getSubscriptionList(transaction)
                else -> getPurchaseList(transaction)
            }
        }
    }

}
