/*
 * Asks the server whether a nickname is free and stores the answer in the nickname results map,
 * keyed by the name that was sent.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import com.bellefen.development.tacticsfrenzy.jsonclasses.CheckNameResponse
import com.bellefen.development.tacticsfrenzy.screens.ErrorStrategy
import com.bellefen.development.tacticsfrenzy.server.checkName

class NickNameChangedCheck(private val loginFragment: LoginFragment, val newName: String) :
    suspend () -> Unit {

    override suspend fun invoke() {
        val (_, body: CheckNameResponse?) = loginFragment.serverCall(ErrorStrategy.checkName) {
            loginFragment.kingCnut.checkName(newName)
        }
        // A null body makes no state change.
        if (body != null) {
            val result = if (body.isValid) {
                ValidationResult.Available
            } else {
                ValidationResult.NotAvailable
            }
            // Merges the result inline instead of through a reducer class; a repeated name
            // replaces its earlier entry.
            loginFragment.setState {
                val results = it.nickNameResults + (newName to result)
                it.copy(nickNameResults = results)
            }
        }
    }

}
