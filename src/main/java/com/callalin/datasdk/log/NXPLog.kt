/*
 * Base log record that assembles a header, a body and the final log map sent as one entry. A
 * subclass fills logBody in createLogBody, or a body is passed to the constructor. createLog then
 * adds shared body fields, builds the header once from NPALogInfo, NPASystemInfo and
 * NPAUserManager data, and wraps both into log under the log type name. Header and log are built
 * only while empty, so repeated createLog calls reuse them.
 */
package com.callalin.datasdk.log

import android.os.SystemClock

import com.callalin.datasdk.core.NPALogInfo
import com.callalin.datasdk.core.NPATimeManager
import com.callalin.datasdk.core.NPAUserManager
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.feature.infouser.NPAInfoUser
import com.callalin.datasdk.feature.logfilter.NPALogFilterManager
import com.callalin.datasdk.feature.systemsnapshot.NPASystemInfo
import com.callalin.datasdk.util.NPAStringUtil
import com.callalin.datasdk.util.NXDErrorUtil

open class NXPLog() {
    var isExternalLog: Boolean = false
    var logType: String? = null
    var summaryType: Int = 0
    var sequenceNo: Long = 0L
    var typeSequenceNo: Long = 0L
    var sessionId: String? = null
    var log: MutableMap<String?, Any?> = mutableMapOf()
    var logHeader: MutableMap<String, Any?> = mutableMapOf()
    var logBody: MutableMap<String, Any?> = mutableMapOf()
    var toyErrorCode: NXDErrorUtil = NXDErrorUtil.UNKNOWN_ERROR
    /**
     * Both creation times are taken once, when the object is constructed: the first as elapsed
     * time since boot, the second from NPATimeManager.
     */
    var createUpTime: Long = SystemClock.elapsedRealtime()
    var createLogTime: Long =
        NPATimeManager.getInstance().getCurrentTimestamp()
    var callback: NXDCallbackManager.Callback? = null

    constructor(
        isExternalLog: Boolean,
        logType: String?
    ) : this() {
        this.isExternalLog = isExternalLog
        this.logType = logType
    }

    constructor(
        isExternalLog: Boolean,
        logType: String?,
        summaryType: Int
    ) : this(isExternalLog, logType) {
        this.summaryType = summaryType
    }

    /**
     * A non-null logBody replaces the default empty map outright, so the caller's map is the one
     * later filled and wrapped.
     */
    constructor(
        isExternalLog: Boolean,
        logType: String?,
        summaryType: Int,
        logBody: MutableMap<String, Any?>?
    ) : this(isExternalLog, logType, summaryType) {
        if (logBody != null) {
            this.logBody = logBody
        }
    }

    private fun fillCommonBodyInfo() {
        val commonBodyInfo = NPALogInfo.getInstance().getCommonBodyInfo()

        if (!commonBodyInfo.isNullOrEmpty()) {
            logBody.putAll(commonBodyInfo)
        }
    }

    /**
     * Adds info_user only for log types starting with "TOY_" or "GameScale_", for example
     * "TOY_Login". The loop returns after the first matching prefix, and an empty info user is not
     * stored.
     */
    private fun fillInfoUserAtToyLog() {
        val logType: String = this.logType ?: return

        val containsStr = listOf("TOY_", "GameScale_")
        if (containsStr.isNullOrEmpty()) return

        for (contains: String in containsStr) {
            if (logType.startsWith(contains)) {
                val infoUser = NPAInfoUser.getInstance().makeUpInfoUser()

                if (!infoUser.isNullOrEmpty()) {
                    logBody.put("info_user", infoUser)
                }

                return
            }
        }
    }

    private fun fillLogBody() {
        fillCommonBodyInfo()
        fillInfoUserAtToyLog()
    }

    fun createLog(): Boolean {

        // An empty body means nothing was produced, so no log is made; shared body fields are
        // added only after this check.
        if (logBody.isEmpty()) return false

        fillLogBody()

        if (logHeader.isEmpty()) {
            createLogHeader()
        }

        // The log map starts from the filtered header, then gets "type" set to the log type and
        // the body stored under a key equal to that same type name.
        if (log.isEmpty()) {
            this.log = NPALogFilterManager.filterCommonLogHeader(this.logHeader)
            this.log.put("type", this.logType)
            this.log.put(this.logType, this.logBody)
        }

        return true
    }

    open fun createLogBody(): Boolean {
        return false
    }

    fun createLogHeader() {
        val logInfo = NPALogInfo.getInstance()

        this.sequenceNo = logInfo.getSequenceNo()
        this.typeSequenceNo = logInfo.getTypeSequenceNo(this.logType)

        // The session id is the current log key offset by 10000, so key 5 becomes "N10005".
        this.sessionId = NPAStringUtil.formatWithUSLocale("N%d", logInfo.getCurrentLogKey() + 10000L)

        val commonLogHeader = mutableMapOf<String, Any?>(
            "sequenceno" to this.sequenceNo,
            "typeseqno" to this.typeSequenceNo,
            "sessionid" to this.sessionId,

            "ipaddress" to logInfo.getClientIPAddress(),
            "currentstep" to 4,
            "uuid2" to logInfo.getUuid2(),

            "sdk_iid" to logInfo.getSdkIid(),
            "adid" to logInfo.getAdid(),
            "idfv" to logInfo.getAppSetId(),

            "version" to "1.0.0",
            "appversion" to logInfo.getAppVersion(),
            "appversioncode" to logInfo.getAppVersionCode(),
            "datasender" to "10410000",
            "osname" to logInfo.getOsName(),

            "ostype" to logInfo.getOsType(),
            "devicename" to logInfo.getDeviceName(),
            "applocale" to NPASystemInfo.getInstance().getAppLocale(),
            "appid" to logInfo.getAppId(),
            "appplayertype" to NPASystemInfo.getInstance().getEmulatorType(),

            "carriername" to logInfo.getCarrierName()
        )

        // testcaseid is added only when nonzero, and uuid only when non-null.
        if (logInfo.getTestcaseid() != 0L) {
            commonLogHeader.put("testcaseid", logInfo.getTestcaseid())
        }

        val resourceUserIdentifier = logInfo.getResourceUserIdentifier()
        if (resourceUserIdentifier != null) {
            commonLogHeader.put("uuid", resourceUserIdentifier)
        }

        // Each later putAll overwrites earlier keys. On a collision, user extra info beats user
        // info, which beats extra common fields, which beat game client info and the fixed fields
        // above.
        val gameClientInfo = logInfo.getGameClientInfo()
        if (gameClientInfo != null) {
            commonLogHeader.putAll(gameClientInfo)
        }

        val extraCommonFieldInfo = logInfo.getExtraCommonFieldInfo()
        if (extraCommonFieldInfo != null) {
            commonLogHeader.putAll(extraCommonFieldInfo)
        }

        val userManager = NPAUserManager.getInstance()
        userManager.getUserInfo()?.let {
            commonLogHeader.putAll(it.info())
        }

        userManager.getUserExtraInfo()?.let {
            commonLogHeader.putAll(it)
        }

        logHeader.putAll(commonLogHeader)
    }
}
