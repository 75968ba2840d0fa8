/*
 * Holds the answer of a joined-services lookup: two mutable lists of service entries, one for
 * mobile and one for PC, both starting empty.
 */
package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo

/**
 * The mobile and PC services (games) the user has joined.
 */
class NXPGetJoinServiceListByNpsnResult : NXToyResult() {
    @JvmField
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        @JvmField
        var mobileList: MutableList<NXPUserServiceInfo> = ArrayList()

        @JvmField
        var pcList: MutableList<NXPUserServiceInfo> = ArrayList()
    }
}
