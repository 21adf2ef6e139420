/*
 * A reducer that returns a copy of the login state with only the name replaced.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

class NickNameChangedState(private val newName: String) :
    (LoginScreenState) -> LoginScreenState {

    override fun invoke(state: LoginScreenState): LoginScreenState {
        return state.copy(name = newName)
    }

}
