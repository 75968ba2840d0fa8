/*
 * Bolt request base whose path is built from a subclass-supplied endpoint under a fixed prefix.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration

abstract class NXPBoltV2RequestBase constructor(
    authRequestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration
) : NXPBoltRequestBase(authRequestCredential, requestConfiguration) {
    abstract val endPoint: String

    /**
     * For example, `endPoint` "foo" gives "/toy/sdk/foo".
     */
    override val path: String
        get() = "/toy/sdk/$endPoint"
}
