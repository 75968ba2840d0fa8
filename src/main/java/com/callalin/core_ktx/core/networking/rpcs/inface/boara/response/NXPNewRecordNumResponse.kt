package com.callalin.core_ktx.core.networking.rpcs.inface.boara.response

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase

/**
 * The number of new records; no result counts as none.
 */
class NXPNewRecordNumResponse(val result: ResultSet? = null) : NXPInfaceResponseBase() {
    class ResultSet(val newRecordNum: Int = 0)
}
