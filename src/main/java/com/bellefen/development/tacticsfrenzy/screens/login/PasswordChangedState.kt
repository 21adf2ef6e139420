/*
 * A reducer that returns a copy of the login state with only the password replaced.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

class PasswordChangedState(private val newPassword: String) :
    (LoginScreenState) -> LoginScreenState {

    override fun invoke(state: LoginScreenState): LoginScreenState {
        return state.copy(password = newPassword)
    }


}
