/*
 * A reducer that records a check result for one email; adding to the map replaces any earlier
 * result for the same address.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

class LoginValidatedEmailState(
    private val newEmail: String,
    private val result: ValidationResult
) : (LoginScreenState) -> LoginScreenState {

    override fun invoke(state: LoginScreenState): LoginScreenState {
        val results = state.emailResults + (newEmail to result)
        return state.copy(emailResults = results)
    }


}
