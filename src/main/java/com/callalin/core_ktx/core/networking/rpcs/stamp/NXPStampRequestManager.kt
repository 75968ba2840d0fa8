package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.callalin.core_ktx.core.networking.CommonRequestManager

/**
 * The stamp server answers as the platform's other servers do: JSON on success, an error body with
 * the standard field names otherwise.
 */
internal class NXPStampRequestManager : CommonRequestManager()
