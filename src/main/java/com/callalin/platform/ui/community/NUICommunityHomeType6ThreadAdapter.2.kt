package com.callalin.platform.ui.community

/**
 * 지정된 key를 가진 항목을 반환하거나, 없으면 first가 비어 있는 첫 슬롯에 key를 부여해서 반환하고,
 * 그것도 없으면 무작위로 하나를 골라 반환합니다.
 */
internal fun MutableList<Pair<String, String>>.firstOrRandomExceptUsed(key: String): Pair<String, String> {
    // 1) 이미 동일한 key가 있으면 바로 반환
    firstOrNull { it.first == key }?.also { return it }

    // 2) first가 ""(미사용) 인 첫 슬롯을 하나 찾아서 key를 부여하고 반환
    val idx = indexOfFirst { it.first.isEmpty() }
    if (idx != -1) {
        val old = this[idx]
        // Pair is immutable, so the slot is replaced with a keyed copy; later calls with this key
        // then return it at step 1.
        return Pair(key, old.second).also { this[idx] = it }
    }

    // 3) 빈 슬롯도 없으면 임의 선택
    return random()
}
