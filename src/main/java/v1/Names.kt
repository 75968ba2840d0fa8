// Shrunk names of kotlinx-datetime: a_2.b_2 is Clock.System, DateParser is Instant.
package v1

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

typealias DateParser = Instant

object a_2 {
    val b_2: Clock = Clock.System
}
