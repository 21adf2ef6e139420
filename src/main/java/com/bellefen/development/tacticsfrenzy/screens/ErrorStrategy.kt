/*
 * Per-call settings for serverCall's error reporting, with one preset for each backend call.
 */
package com.bellefen.development.tacticsfrenzy.screens

/**
 * How serverCall reports a backend call: the toast text for a status outside validStatusCodes, and
 * the tag of its log lines.
 */
data class ErrorStrategy(
    val statusCodeError: String,
    val tag: String,
    val validStatusCodes: Set<Int>
) {
    companion object {
        val forgotPassword = ErrorStrategy("Could not request a new password", "forgotPassword", setOf(200))
        /**
         * Here 401 counts as valid, and for register so does 409. Those statuses are left to the
         * calling code instead of producing the generic toast.
         */
        val login = ErrorStrategy("Could not log in", "login", setOf(200, 401))
        val register = ErrorStrategy("Could not register", "register", setOf(200, 409))
        val checkToken = ErrorStrategy("Could not check the email", "checkToken", setOf(200))
        val checkName = ErrorStrategy("Could not check the name", "checkName", setOf(200))
    }
}
