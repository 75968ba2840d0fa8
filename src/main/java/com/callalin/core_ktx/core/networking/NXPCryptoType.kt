package com.callalin.core_ktx.core.networking

/**
 * Each mode carries a fixed integer in value, from 0 to 3.
 */
enum class NXPCryptoType(val value: Int) {
    /**
     * 암호화 하지 않는다.
     */
    NONE(0),

    /**
     * 공통 암호화 키를 이용한다.
     */
    COMMON(1),

    /**
     * 개인 암호화 키를 이용한다.
     */
    PRIVATE(2),

    /**
     * 회원 가입 시 사용한다.
     */
    NXCOMSIGNUP(3);
}
