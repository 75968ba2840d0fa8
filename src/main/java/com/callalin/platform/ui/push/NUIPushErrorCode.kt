package com.callalin.platform.ui.push

/**
 * Errors of the push layer: [value] is the code the game is given.
 */
enum class NUIPushErrorCode(val value: Int, val message: String) {
    ParameterInvalid(90101, "push parameter is invalid"),
    NotRegisteredNpsn(90102, "the user has no registered push token"),
}
