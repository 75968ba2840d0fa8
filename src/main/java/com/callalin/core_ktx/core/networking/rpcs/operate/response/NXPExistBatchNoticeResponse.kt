package com.callalin.core_ktx.core.networking.rpcs.operate.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

/**
 * 일괄 공지 노출 여부 확인 요청 응답 클래스이다.
 *
 * @property result 일괄 공지 노출 정보
 */
data class NXPExistBatchNoticeResponse(
    val result: Result = Result(),
) : NXPBoltResponseBase() {
    /**
     * This matches the request's COMMON crypto type.
     */
    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    /**
     * 일괄 공지 노출 정보다.
     *
     * @property isExist 일괄 공지 노출 여부
     */
    data class Result(
        val isExist: Boolean = false,
    )
}
