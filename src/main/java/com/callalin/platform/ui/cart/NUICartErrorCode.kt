/*
 * Cart error codes and the raw number each one stands for.
 */
package com.callalin.platform.ui.cart

enum class NUICartErrorCode(val rawValue: Int) {
    InvalidParameter(68000)
}
