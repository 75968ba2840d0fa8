/*
 * An enum of four AuthMethod constants; ordinals follow declaration order.
 */
package enums

enum class AuthMethod { USER_ID, USER_CODE, DEVICE_ID, NEXON_ID }
