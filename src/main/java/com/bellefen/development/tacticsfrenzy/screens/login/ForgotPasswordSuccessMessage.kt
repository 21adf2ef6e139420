/*
 * Sets an Anko alert builder's message for a completed password reset, pointing the user to their
 * email.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object ForgotPasswordSuccessMessage : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) = with(builder) { message = "A password reset link has been sent to your email." }
}
