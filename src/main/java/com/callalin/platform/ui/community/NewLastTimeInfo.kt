package com.callalin.platform.ui.community

import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * The last admin thread shown for the daily limit: when it was saved (epoch seconds), the thread's
 * start date, and the service and community it belongs to.
 */
data class NewLastTimeInfo(
    val saveTime: Long,
    val newStartDate: Long,
    val svcId: String,
    val communityId: String,
) {
    fun toJsonString(): String = NXPJsonUtil.toJsonString(this) ?: "{}"
}
