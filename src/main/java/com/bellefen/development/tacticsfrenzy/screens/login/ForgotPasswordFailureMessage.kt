/*
 * Sets an Anko alert builder's message for a password reset that did not complete.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object ForgotPasswordFailureMessage : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) = with(builder) { message = "We were not able to reset your password." }
}
