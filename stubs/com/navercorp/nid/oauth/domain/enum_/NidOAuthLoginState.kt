// Stand-in for the Naver login SDK: see NidOAuth.
package com.navercorp.nid.oauth.domain.enum_

enum class NidOAuthLoginState { NEED_INIT, OAUTH_DATA_INITIALIZING, NEED_LOGIN, NEED_REFRESH_TOKEN, OK }
