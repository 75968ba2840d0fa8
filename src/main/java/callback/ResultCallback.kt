package callback

/**
 * Told the two values of an outcome, in the order the caller documents (e.g. a list and its
 * error).
 */
fun interface ResultCallback {
    fun invoke(first: Any?, second: Any?)
}
