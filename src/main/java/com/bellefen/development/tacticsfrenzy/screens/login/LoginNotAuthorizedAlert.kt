/*
 * Fills in the title and message of the not-authorized alert, choosing the text by whether the
 * failed login came straight after registering.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.content.DialogInterface
import com.bellefen.development.tacticsfrenzy.R
import org.jetbrains.anko.AlertBuilder

class LoginNotAuthorizedAlert(private val handler: LoginSuccessHandler) :
    (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        // A refusal right after a new registration gets the race-condition wording instead of the
        // wrong-credentials text.
        if (handler.wasRegisteredNow) {
            builder.titleResource = R.string.registered_race_condition
            builder.messageResource = R.string.registered_race_condition_message
        } else {
            builder.titleResource = R.string.not_authorized
            builder.messageResource = R.string.not_correct_credentials
        }
    }


}
