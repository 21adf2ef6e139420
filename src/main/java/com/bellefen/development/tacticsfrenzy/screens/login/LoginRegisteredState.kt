/*
 * A reducer used when a newly registered user is refused login: it opens the forgot-password
 * dialog in its loading state and marks the screen busy.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

class LoginRegisteredState(private val handler: LoginSuccessHandler) :
    (LoginScreenState) -> LoginScreenState {

    override fun invoke(state: LoginScreenState): LoginScreenState {

        return state.copy(
            dialog = LoginDialog.ForgotPasswordDialog,
            isLoading = true,
            forgotPasswordState = ForgotPasswordState.Loading
        )
    }


}
