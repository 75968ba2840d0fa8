/*
 * Lets network code use enums.CloudKmmResponseType under a shorter name.
 */
package network

typealias ResponseType = enums.CloudKmmResponseType
