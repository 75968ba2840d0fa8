/*
 * An enum of PC SDK types; UNDEFINED comes first, ordinal zero.
 */
package enums

enum class PcSdkType { UNDEFINED, NATIVE, UNREAL, UNITY }
