package time

object Clock {
    /** Milliseconds since the epoch. */
    fun now(): Long = System.currentTimeMillis()
}
