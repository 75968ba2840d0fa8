// Stand-in for the Naver login SDK: see NidOAuth.
package com.navercorp.nid.core.data.datastore

interface NidOAuthInitializingCallback {
    fun onSuccess()

    fun onFailure(e: Exception)
}
