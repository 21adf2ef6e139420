/*
 * Asks the server whether an email address is free and stores the answer in the login screen
 * state, tied to the exact address that was sent.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import com.bellefen.development.tacticsfrenzy.jsonclasses.CheckEmailResponse
import com.bellefen.development.tacticsfrenzy.screens.ErrorStrategy
import com.bellefen.development.tacticsfrenzy.server.checkEmail

class EmailChangedCheck(private val loginFragment: LoginFragment, val newEmail: String) :
    suspend () -> Unit {

    override suspend fun invoke() {
        val (_, body: CheckEmailResponse?) = loginFragment.serverCall(ErrorStrategy.checkToken) {
            loginFragment.kingCnut.checkEmail(newEmail)
        }
        // A null body makes no state change, so the address gets no new result.
        if (body != null) {
            val result = if (body.isValid) {
                ValidationResult.Available
            } else {
                ValidationResult.NotAvailable
            }
            // Passes the checked address, not the current field text, so the answer stays with the
            // string that was sent.
            loginFragment.setState(SetValidatedEmailStateLambda(newEmail, result))
        }
    }
}
