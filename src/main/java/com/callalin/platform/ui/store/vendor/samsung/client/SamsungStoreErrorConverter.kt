/*
 * Translates a Samsung in-app purchase ErrorVo into the app's NUIStoreError by matching its
 * integer error code against fixed groups. Most groups map straight to a vendor error or a
 * NUISamsungStoreErrorCodeConstants value. One large group is refined by searching the error text
 * for a detail code. Every result carries the ErrorVo dump.
 */
package com.callalin.platform.ui.store.vendor.samsung.client

import com.callalin.platform.ui.store.NUISamsungStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.samsung.android.sdk.iap.lib.vo.ErrorVo

class SamsungStoreErrorConverter {
    companion object {
        fun convertCode(errorVo: ErrorVo): NUIStoreError {
            // Joins the error string and its details as text(details). Only the shared group's
            // detail-code search reads this value.
            val errorMessage = errorVo.errorString + "(" + errorVo.errorDetailsString + ")"
            // Every returned error carries this dump, not the joined message.
            val errorDump = errorVo.dump()
            // Matches the exact integer code. A code listed in no group falls to the final branch
            // and yields UnknownError.
            return when (errorVo.errorCode) {
                -1003, 9224 -> {
                    // Gives the same vendor item-not-consumed error that the 9010 detail code
                    // produces further down.
                    NUIStoreErrors.vendorItemNotConsumedError(errorDump)
                }

                1 -> {
                    // Code 1 is the only case mapped to a user-cancel error, and it uses a fixed
                    // English message.
                    NUIStoreErrors.vendorPurchaseUserCancelError("User pressed back or canceled a dialog.", errorDump)
                }

                -1000, 10000, 10001, 10011 -> {
                    NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.InitializationError, null, errorDump)
                }

                -1013, -1012, 9134, 9259 -> {
                    NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.NotSupportCountry, null, errorDump)
                }

                -1011, -1010, -1008, 100000 -> {
                    NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.NetworkError, null, errorDump)
                }

                -1009, -1006 -> {
                    NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.ServiceUnavailable, null, errorDump)
                }

                -1007, -1005, 9201, 9202, 9207 -> {
                    NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.ItemUnavailable, null, errorDump)
                }

                -1002, 7002, 9000, 9005, 9006, 9007, 9010, 9013, 9014, 9122, 9132, 9154, 9200, 9226, 9440, 9441,
                9701, 100001, 100008, 100010 -> {
                    // These codes are resolved by the detail code contained in the error message.
                    when {
                        // Branches are tried top to bottom and match by substring, so order
                        // decides ties. For example, outer code 9000 with details text containing
                        // 7002 stops here and gives BlockedSuspiciousTransaction, not
                        // DeveloperError.
                        errorMessage.contains("7002") -> {
                            NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.BlockedSuspiciousTransaction, null, errorDump)
                        }

                        // Any of these seven detail codes anywhere in the joined text gives
                        // DeveloperError.
                        errorMessage.contains("9000") ||
                            errorMessage.contains("9005") ||
                            errorMessage.contains("9006") ||
                            errorMessage.contains("9007") ||
                            errorMessage.contains("9013") ||
                            errorMessage.contains("9014") ||
                            errorMessage.contains("100010") -> {
                            NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.DeveloperError, null, errorDump)
                        }

                        // A 9010 detail is handled like the outer codes -1003 and 9224.
                        errorMessage.contains("9010") -> {
                            NUIStoreErrors.vendorItemNotConsumedError(errorDump)
                        }

                        errorMessage.contains("9701") -> {
                            NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.CertificationFailed, null, errorDump)
                        }

                        errorMessage.contains("100001") -> {
                            NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.UnexpectedError, null, errorDump)
                        }

                        // This is the last detail check. If no detail code is found, the group
                        // falls back to ServiceUnavailable rather than UnknownError.
                        errorMessage.contains("100008") -> {
                            NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.DisagreeRuntimePermission, null, errorDump)
                        }

                        else -> NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.ServiceUnavailable, null, errorDump)
                    }
                }

                else -> NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.UnknownError, null, errorDump)
            }
        }
    }
}
