package app.util

typealias Logger = AlertHelper
typealias LogHelper = AlertHelper

object TimeUtil {
    /** Milliseconds since the epoch. */
    fun now(): Long = System.currentTimeMillis()
}
