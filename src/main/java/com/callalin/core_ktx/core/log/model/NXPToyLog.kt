package com.callalin.core_ktx.core.log.model

import com.callalin.core_ktx.core.log.constant.NXPLogLevel

/**
 * Toy logger model class.
 *
 * @property log Toy's log
 */
internal data class NXPToyLog(val logLevel: NXPLogLevel, val log: String)
