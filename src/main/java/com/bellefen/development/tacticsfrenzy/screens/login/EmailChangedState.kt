/*
 * A reducer that returns a copy of the login state with only the email replaced.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

class EmailChangedState(private val newEmail: String) : (LoginScreenState) -> LoginScreenState {

    override fun invoke(state: LoginScreenState): LoginScreenState {
        return state.copy(email = newEmail)
    }


}
