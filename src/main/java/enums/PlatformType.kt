/*
 * An enum of two PlatformType constants, MTK then NEXON, in order.
 */
package enums

enum class PlatformType { MTK, NEXON }
