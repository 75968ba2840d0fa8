// The shared enums under the names the toy SDK manager imports them by.
package types

typealias Environment = enums.Environment
typealias OsType = enums.OsType
typealias Platform = enums.PlatformType
typealias SystemType = enums.SystemType
