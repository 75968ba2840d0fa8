/*
 * Runs one order state and records it before and after. Each run sends a WILL log entry and calls
 * NUIStoreBillingProcessor.willProcess. It then runs state.process, copies the state's status into
 * the transaction, and sends a DID entry and didProcess. Each handler gets a serial number when it
 * is built. That number tags its debug lines and the logged serial_order_number, so all entries
 * for one order can be grouped.
 */
package com.callalin.platform.ui.store.billing.order.process

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.store.NUIStoreBillingProcessor
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

internal class NUIOrderRealStateHandler(
    override var transaction: NUIStoreMutableTransaction,
    val requestAPIType: String
) : NUIOrderStateHandler {

    private companion object  {
        /**
         * Shared by all instances; starts at 1111 and goes up by one for each handler created.
         */
        var globalSerialNumberCounter: UInt = 1111u

        fun generateSerialNumber(): UInt {
            // Postfix increment returns the current value and then advances it, so the first
            // handler gets 1111 and the next 1112.
            return globalSerialNumberCounter++
        }
    }

    private val loggerSerialNumber: UInt = generateSerialNumber()

    /**
     * Missing optional fields are logged as "N/A" rather than null.
     */
    private fun getOrNA(value: String?): String {
        return value ?: "N/A"
    }

    /**
     * Reads the transaction at call time, so the WILL entry shows the status from before the state
     * runs and the DID entry the status after. Product entries are nested maps inside the payload.
     */
    private fun sendNXLog(processState: String) {
        // 제품 목록 변환
        val productArray = transaction.products.map { product ->
            mapOf(
                "product_id" to product.productId,
                "quantity" to product.quantity,
                "product_name" to getOrNA(product.name),
                "price" to getOrNA(product.price),
                "discount_flag" to getOrNA(product.discountFlag),
                "product_meta" to getOrNA(product.meta),
                "product_type" to product.productType.rawValue,
                "available_quantity" to product.availableQuantity.toString(),
                "multi_quantity_enabled" to product.multiQuantityEnabled.toString(),
                "restricted" to product.restricted.toString()
            )
        }

        val error = transaction.error
        // The underlying error is logged as base64 text; it is an empty string when there is no
        // error or no underlying error.
        val underlyingErrorDescription = error?.underlyingError?.let { underlyingError ->
            underlyingError.toString().base64EncodeStr()
        } ?: ""

        // 로그 데이터 생성
        val logParams = mapOf(
            "request_sdk_api" to requestAPIType,
            "serial_order_number" to loggerSerialNumber.toString(),
            "product_array" to productArray,
            "process_state" to processState,
            "transaction_type" to transaction.type.toString(),
            "transaction_status_label" to transaction.status.name,
            "transaction_status_timeline" to transaction.statusHistories,
            "stamp_id" to transaction.stampId,
            "purchase_data" to transaction.purchaseData,
            "stamp_payload" to transaction.stampPayload,
            "game_meta" to transaction.csMeta, // csMeta가 game_meta 역할
            "service_payload" to transaction.servicePayload,
            "present_flag" to getOrNA(transaction.presentFlag),
            "present_meta" to getOrNA(transaction.presentMeta),
            "inflow_path" to getOrNA(transaction.inflowPath),
            "cart_id" to getOrNA(transaction.cartId),
            "vendor_country_code" to transaction.vendorCountryCode,
            "error_code" to (error?.code ?: 0),
            "error_message" to (error?.errorDescription ?: ""),
            "failure_reason" to (error?.failureReason ?: ""),
            "underlying_error" to underlyingErrorDescription
        )
        // Serializes the whole map, including the nested product list, into one string for the log
        // event.
        val resultString = NXPJsonUtil.toJsonString(logParams)

        // NX 로그 전송
        NXPNXLog.sendNXLog("TOY_Billing_Order", resultString)
    }

    override suspend fun process(state: NUIOrderState) {

        NUIStoreLog.dd("[Billing#${loggerSerialNumber}] ${state.stateName} will process.")

        NUIStoreLog.dd("transaction:$transaction")

        // WILL 상태 로깅
        sendNXLog("WILL_${state.stateName}")

        // The snapshot from transaction.get() still carries the previous status here, while the
        // callback receives the incoming state's status.
        NUIStoreBillingProcessor.willProcess(state.status, transaction.get())

        // If this throws, the status is not updated, no DID log entry is sent and didProcess is
        // not called.
        state.process()
        transaction.status = state.status

        NUIStoreLog.dd("[Billing#${loggerSerialNumber}] ${state.stateName} did process.")

        // DID 상태 로깅
        sendNXLog("DID_${state.stateName}")
        NUIStoreBillingProcessor.didProcess(state.status, transaction.get())
    }

    override suspend fun processFail(state: NUIOrderState) {
        // Failure states follow the same sequence as normal states.
        process(state)
    }
}
