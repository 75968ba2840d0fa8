// The shared enums under the shrunk package name some files import them from.
package w1

typealias OsType = enums.OsType
typealias PcSdkType = enums.PcSdkType
typealias ScrollType = enums.ScrollType
