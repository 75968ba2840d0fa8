/*
 * Lets package config name the enum enums.SystemType as config.SystemType.
 */
package config

typealias SystemType = enums.SystemType
