package com.callalin.platform.ui.auth.inappaccount.domain.repository

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.model.NXToyTerm

/**
 * 약관 관련 정보를 조회하는 Repository 인터페이스.
 *
 * 로그인 시 필요한 약관 정보를 제공합니다.
 */
internal interface TermsRepository {
    
    /**
     * 약관 목록을 조회합니다.
     * 
     * @param credential 인증 정보
     * @return 약관 목록 결과
     */
    suspend fun getTermsList(credential: NXPAuthRequestCredential): Result<List<NXToyTerm>>
}
