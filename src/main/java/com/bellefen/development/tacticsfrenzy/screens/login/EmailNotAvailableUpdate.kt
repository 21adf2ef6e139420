/*
 * Marks the attempted email as already taken, and sets it as the screen's email.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

class EmailNotAvailableUpdate(private val attempt: LoginAttempt) : (LoginScreenState) -> LoginScreenState {
    override fun invoke(state: LoginScreenState) = state.run {
        // Adding the pair overwrites any earlier result for the same email.
        copy(email = attempt.email, emailResults = emailResults + (attempt.email to ValidationResult.NotAvailable))
    }
}
