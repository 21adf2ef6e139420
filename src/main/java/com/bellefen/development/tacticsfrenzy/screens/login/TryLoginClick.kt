package com.bellefen.development.tacticsfrenzy.screens.login

import android.content.DialogInterface

/**
 * Handler for the "Try to login" button in LoginFailureAlert.
 */
object TryLoginClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Nothing to do; the button only dismisses the dialog
    }
}
