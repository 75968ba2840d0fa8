/*
 * An enum of OS types; UNDEFINED comes first, so its ordinal is zero.
 */
package enums

enum class OsType { UNDEFINED, ANDROID, IOS }
