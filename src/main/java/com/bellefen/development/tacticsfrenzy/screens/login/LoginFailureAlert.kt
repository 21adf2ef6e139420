/*
 * Fills in the failed-login alert, with title, message and buttons that depend on whether this
 * attempt had just registered the user.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.AlertBuilder

class LoginFailureAlert(private val attempt: LoginAttempt) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        with(builder) {
            // A fresh registration gets a single button, whose click handler does nothing beyond
            // closing the dialog.
            if (attempt.wasRegisteredNow) {
                title = "Error"
                message = "A user was created for ${attempt.email}, but some other error occured"
                positiveButton("Try to login", onClicked = TryLoginClick)
            } else {
                title = "Login failed"
                message = "Did you forget your password?"
                negativeButton("Let me try again", onClicked = TryAgainClick)
                // The launch uses the fragment's lifecycleScope, so the reset coroutine is
                // cancelled when the fragment's lifecycle is destroyed.
                positiveButton("Reset my password") { attempt.fragment.lifecycleScope.launch { attempt.fragment.forgotPassword() } }
            }
        }
    }
}
