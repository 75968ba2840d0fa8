package com.callalin.core_ktx.core.extensions

/**
 * String을 Enum type으로 safe하게 변환합니다. 실패 시에는 기존에 가지고 있던 타입값을 반환합니다. <br/>
 * String을 : 1. Enum으로 변환할 수 있는 형태를 확인합니다. <br/>
 *           2. Enum으로 변환합니다 : String 값이 잘못되었을 경우에는 기존 타입값을 반환합니다. <br/>
 *
 *
 * @param input 변환할 문자열
 * @param default 변환 실패 시에 고려해야할 Enum type default 정보
 * @param ignoreCase 대소문자 구분 여부
 * @return T : 타입이 아닌 값이라면, 기존 타입값을 반환
 */
inline fun <reified T : Enum<T>> safeEnumValueOf(
    input: String,
    default: T,
    ignoreCase: Boolean = false
): T {
    // Constant names are matched against input, honoring ignoreCase. Any
    // lookup failure yields default.
    return enumValues<T>().firstOrNull { it.name.equals(input, ignoreCase) }
        ?: default
}

/**
 * String을 Enum type으로 safe하게 변환합니다. 실패 시에는 null 값을 반환합니다. <br/>
 * String을 : 1. Enum으로 변환할 수 있는 형태를 확인합니다. <br/>
 *          2. Enum으로 변환합니다 : String 값이 잘못되었을 경우에는 null 값이 반환됩니다. <br/>
 *
 *
 * @param input 변환할 문자열
 * @param ignoreCase 대소문자 구분 여부
 * @return T : 타입이 아닌 값이라면, null
 */
inline fun <reified T : Enum<T>> safeEnumValueOfOrNull(
    input: String,
    ignoreCase: Boolean = false
): T? {
    // Same lookup as safeEnumValueOf, but it returns null instead of a default.
    return enumValues<T>().firstOrNull { it.name.equals(input, ignoreCase) }
}
