// Stand-in for the Naver login SDK: see NidOAuth.
package com.navercorp.nid.oauth.util

interface NidOAuthCallback {
    fun onSuccess()

    fun onFailure(errorCode: String, errorDesc: String)
}
