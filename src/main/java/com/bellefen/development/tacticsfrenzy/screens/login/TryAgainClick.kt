package com.bellefen.development.tacticsfrenzy.screens.login

import android.content.DialogInterface

/**
 * Handler for the "Let me try again" button in LoginFailureAlert.
 */
object TryAgainClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Nothing to do; the button only dismisses the dialog
    }
}
