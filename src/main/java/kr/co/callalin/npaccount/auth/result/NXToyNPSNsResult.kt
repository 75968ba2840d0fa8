package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The accounts linked to members of a provider: by member, and one for each member asked (0 when
 * none is linked).
 */
class NXToyNPSNsResult : NXToyResult() {
    @JvmField var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField var linkWithSNS: Map<String, @JvmSuppressWildcards List<Long>>? = null
        @JvmField var npSNs: List<Long>? = null
    }
}
