package com.callalin.core_ktx.core.networking.rpcs.community

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager

/**
 * Sends the community server's requests: a 2xx answer is the response, any other the error its
 * body gives (errorCode, errorText, errorDetail).
 */
class NXPCommunityRequestManager : NXPInfaceRequestManager()
