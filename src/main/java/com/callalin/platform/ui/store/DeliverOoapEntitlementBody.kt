/*
 * Delivers an entitlement and turns every outcome, success included, into one NUIStoreError for
 * the caller. It needs a valid session and a successful impl.initialize first, and returns their
 * errors straight away. After that it calls NUIOoapHandler.deliver, maps the step or failure to a
 * localized error, logs it and returns it.
 */
package com.callalin.platform.ui.store

import android.content.Context
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants
import com.callalin.platform.ui.store.billing.NUIOoapHandler
import com.callalin.platform.ui.store.model.NUIDeliverOoapEntitlementParams
import com.callalin.platform.ui.store.model.NUIOoapDeliveryStep
import kotlinx.coroutines.CoroutineScope

internal class DeliverOoapEntitlementBody(
    private val context: Context,
    private val impl: NUIStoreClientImpl,
    private val params: NUIDeliverOoapEntitlementParams
) {
    suspend operator fun invoke(scope: CoroutineScope): NUIStoreError {
        val session = NXToySessionManager.getInstance().validSession
            ?: return NUIStoreLocalizedErrors(context).invalidUser("not logged in user.")

        // An initialization failure returns early, so it never reaches the result log below. It is
        // cast to NUIStoreError, so a failure of any other type would throw ClassCastException
        // here.
        impl.initialize(context).onFailure { return it as NUIStoreError }

        val handler = NUIOoapHandler()

        val deliverOoapResult = handler.deliver(params = params)
        val localizedErrors = NUIStoreLocalizedErrors(context)
        val resultError = deliverOoapResult.exceptionOrNull()
        val finalError = if (resultError == null) {
            // Success still produces an error object: Requested maps to the delivery-requested
            // message and Confirmed to the delivery-success message.
            when (deliverOoapResult.getOrThrow()) {
                NUIOoapDeliveryStep.Requested -> localizedErrors.billingOoapDeliveryRequested()
                NUIOoapDeliveryStep.Confirmed -> localizedErrors.billingDeliverySuccess()
            }
        } else {
            val error = resultError as NUIStoreError
            // Retry exhaustion, a user force stop and an invalid delivery status all become one
            // payment-delivery error that wraps the original. Any other code is returned
            // unchanged.
            when (error.code) {
                NXPStoreErrorCodeConstants.ExceedRetry.rawValue,
                // delivery user force stop
                NUIStoreInnerErrorCodeConstants.CheckDeliveryForceStop.rawValue,
                NUIStoreInnerErrorCodeConstants.InvalidDeliveryStatus.rawValue ->
                    localizedErrors.billingPaymentDeliveryError(wrappedError = error)

                else -> error
            }
        }
        impl.sendNXLogForResult(flowKey = "ooap_delivery_result", result = finalError)
        return finalError
    }
}
