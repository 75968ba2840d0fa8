// A timestamp of a command filter: kotlinx-datetime's Instant, comparable and made from epoch milliseconds.
package datetime

typealias DateParser = kotlinx.datetime.Instant
