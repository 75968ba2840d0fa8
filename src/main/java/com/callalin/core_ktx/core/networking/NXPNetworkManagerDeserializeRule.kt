package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/**
 * The servers of [NXPNetworkManager] use the standard error field names.
 */
internal class NXPNetworkManagerDeserializeRule : NXPCustomDeserializeField
