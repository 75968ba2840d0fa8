package com.callalin.core_ktx.core.utils

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController

import java.io.IOException

object NXPAdsUtil {

    /**
     * 광고식별자(Advertising Identifier) 획득.
     * @param listener - this function passes `advertisingId` and `isLimitAdTracking`(AdsTrack Optout)
     */
    fun getAdvertisingId(context: Context, listener: (error: NXPError?, advertisingId: String, isLimitAdTracking: Boolean) -> Unit ) {
        // These defaults are the failure result, with an empty id, limited tracking and a failure
        // code; only the success path overwrites them.
        var advertisingId = ""
        var isLimitedAdTrackingEnabled = true
        var reason = ""
        var errorCode = NXPErrorCode.GOOGLE_GET_ADVERTISING_FAILED.code

        try {
            // This call blocks on Google Play services and must not be made on the main thread;
            // the listener then runs on the caller's thread.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // advertisingId
            advertisingId = adInfo.id.toString()
            // isAdsTrackingOptedOut
            isLimitedAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
            reason = "success"
            errorCode = 0
            ToyLog.d("getAdvertisingId :$advertisingId")

        } catch (e: IOException) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).
            ToyLog.d("getAdvertisingId IOException:" + e.message)
            reason = "getAdvertisingId IOException :" + e.message

        } catch (e: GooglePlayServicesNotAvailableException) {
            // GooglePlay is not installed
            ToyLog.d("google play service not available!!")
            reason = "google play service not available!!"

        } catch (e: GooglePlayServicesRepairableException) {
            ToyLog.d("Google Play Services is not installed, up-to-date, or enabled")
            reason = "Google Play Services is not installed, up-to-date, or enabled"

        } catch (e: Exception) {
            // catch global exception
            ToyLog.d("getAdvertisingId Exception :" + e.message)
            reason = "getAdvertisingId Exception :" + e.message
        } finally {
            // Runs exactly once in every case, and the error object is never null, even on
            // success, so callers must check errorCode.
            listener(
                NXPError(errorCode, reason, ""), advertisingId, isLimitedAdTrackingEnabled
            )
        }
    }

    /**
     * 광고식별자(Advertising Identifier) 획득. (캐싱까지 수행함)
     * @param listener - this function passes `advertisingId` and `isLimitAdTracking`(AdsTrack Optout)
     */
    fun getAdvertisingIdAfterCaching(context: Context, listener: (error: NXPError?, advertisingId: String, isLimitAdTracking: Boolean) -> Unit ) {
        getAdvertisingId(context) { _error: NXPError?, advertisingId: String, isLimitedAdTrackingEnabled: Boolean ->

            // caching advertisingId
            _error?.let {
                // The cache is written only on success; a failure leaves any earlier cached id in
                // place.
                if (it.errorCode == NXPErrorCode.SUCCESS.code ) {
                    NXPCommonPreferenceController.advertisingId = advertisingId
                }
            }
            listener(_error, advertisingId, isLimitedAdTrackingEnabled)
        }
    }

    /**
     * 캐싱된 광고식별자(Advertising Identifier)를 획득.
     * @return advertisingId(optional)
     */
    fun getCachedAdvertisingId(): String? {
        // May return an id cached by an earlier successful call, or null if none was ever cached.
        return NXPCommonPreferenceController.advertisingId
    }

    // isLimitAdTracking = isAdsTrackingOptedOut
    fun isLimitAdTrackingEnabled(context: Context): Boolean {
        // Unlike getAdvertisingId, failures are thrown to the caller, wrapped in RuntimeException;
        // other exceptions propagate unchanged.
        return try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            adInfo.isLimitAdTrackingEnabled
        } catch (e: IOException) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).
            throw RuntimeException(e)
        } catch (e: GooglePlayServicesNotAvailableException) {
            // GooglePlay is not installed
            throw RuntimeException(e)
        } catch (e: GooglePlayServicesRepairableException) {
            throw RuntimeException(e)
        }
    }

}
