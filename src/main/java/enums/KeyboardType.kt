/*
 * An enum of four KeyboardType constants; ordinals follow declaration order.
 */
package enums

enum class KeyboardType { EMAIL, NUMBER, DECIMAL, CLASSIC }
