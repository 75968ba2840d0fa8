package com.callalin.core_ktx.core.extensions

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

/**
 * 데이터를 String으로 변환합니다.
 */
fun ByteBuffer.convertToString() = StandardCharsets.UTF_8.decode(this).toString()
