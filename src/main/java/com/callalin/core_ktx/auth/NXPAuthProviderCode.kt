/*
 * Maps login providers to the numeric login type codes used by the auth requests. The companion
 * looks codes up by value, so callers can validate a raw int or check whether it is a main
 * provider.
 */
package com.callalin.core_ktx.auth

import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
enum class NXPAuthProviderCode(val value: Int) {
    NXCom(1),
    NaverChannel(3),
    MapleId(7),
    NXJapan(9),
    FaceBook(101),
    Twitter(102),
    Google(103),
    Naver(104),
    NXArena(107),
    PSN(108),
    Steam(109),
    Apple(110),
    Xbox(111),
    Nintendo(112),
    PlayPark(9002),
    Line(9003),
    PlayNow(9996),
    GameCenter(9998),
    Guest(9999),
    ;

    companion object {
        fun valueOrNullOf(value: Int): NXPAuthProviderCode? {
            // Linear scan over all entries; a code no entry has, such as 105, returns null.
            return values().find { it.value == value }
        }

        // Guest, PlayNow가 아닌 프로바이더 타입인지 체크
        fun isMainProviderType(loginType: Int): Boolean {
            // An unknown code lands in else, so isMainProviderType(5) is true even though
            // isValidLoginType(5) is false.
            return when (valueOrNullOf(loginType)) {
                Guest, PlayNow -> false
                else -> true
            }
        }

        // 프로바이더 타입인지 체크
        fun isValidLoginType(loginType: Int): Boolean {
            return valueOrNullOf(loginType) != null
        }
    }
}
