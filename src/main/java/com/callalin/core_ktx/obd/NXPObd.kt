/*
 * Wraps OBD file download, game-information lookup and logging requests, each sent through a new
 * NXPObdRequestManager that returns a Result. The download method checks the URL before any
 * request is built, then passes the start offset and the caller's write callback to the manager.
 * The game-information lookup turns the configured store type into a numeric market id through the
 * private Market enum. No state is kept between calls.
 */
package com.callalin.core_ktx.obd

import android.util.Patterns
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.NXPObdRequestManager
import com.callalin.core_ktx.core.networking.rpcs.obd.request.NXPFileDownloadRequest
import com.callalin.core_ktx.core.networking.rpcs.obd.request.NXPGetGameInformationRequest
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
public class NXPObd internal constructor() {

    public suspend fun download(downloadUrl: String, offsetLength: Long, onWriteToDisk: (ByteArray, Int) -> Boolean): Result<Long> {

        val pattern = Patterns.WEB_URL
        // matches() must match the whole string, so a URL with extra text fails here and the OBD
        // file URL error code is returned without any network call.
        if (!pattern.matcher(downloadUrl).matches()) {
            return Result.failure(
                NXPError(
                    NXToyErrorCode.CODE_OBD_FILE_URL_FAILED.code,
                    "Please check the download url."
                )
            )
        }

        val nxpObdRequestManager = NXPObdRequestManager()
        val request = NXPFileDownloadRequest(downloadUrl, offsetLength)

        return nxpObdRequestManager.downloadExecute(request, onWriteToDisk)
    }

    public suspend fun getGameInformation(applicationId: String, environment: String, webToken: String): Result<NXPGetGameInformationResponse> {

        // For example, a storeType of "samsung" gives SAMSUNG and id 3, while null gives GOOGLE
        // and id 0.
        val marketID = Market.valueOrDefault(NXPApplicationConfigManager.getInstance().storeType).id

        return NXPObdRequestManager().execute(
            NXPGetGameInformationRequest(applicationId, marketID, environment, webToken),
            NXPGetGameInformationResponse::class.java
        )
    }

    public suspend fun plexLoggingRequest(host: String = "", content: String): Result<Boolean> = NXPObdRequestManager().plexLoggingExecute(url = host, logData = content)

    /**
     * Each id is the number sent as the market id in the game-information request.
     */
    private enum class Market(val id: Int) {
        GOOGLE(0),
        ONE(2),
        SAMSUNG(3),
        ;

        companion object {
            // Case-insensitive name lookup; unknown store types fall back to GOOGLE
            fun valueOrDefault(marketName: String?): Market = Market.entries.firstOrNull { it.name.equals(marketName, ignoreCase = true) } ?: GOOGLE
        }
    }
}
