/*
 * Sets a fixed title and message on an Anko alert builder; because it is a function object, it can
 * be passed as the alert's setup lambda.
 */
package com.bellefen.development.tacticsfrenzy.utils

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object FeedbackEmailFailedAlert: (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        with(builder) {
            title = "Could not open email app"
            message = "Try feedback@app.example"
        }
    }
}
