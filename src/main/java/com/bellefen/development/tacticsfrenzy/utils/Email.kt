/*
 * Holds an email's address, subject and body, and turns them into an ACTION_VIEW intent with a
 * mailto URI; feedbackEmail builds one whose body carries the device manufacturer, product and
 * Android release.
 */
package com.bellefen.development.tacticsfrenzy.utils

import android.content.Intent
import android.net.Uri
import android.os.Build

data class Email (
    val address: String,
    val subject: String,
    val body: String
) {
    fun toIntent(): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("mailto:$address?subject=$subject&body=$body")
        }
    }

    companion object {
        /**
         * Exposed as a static method so Java code can call it without going through Companion.
         */
        @JvmStatic
        fun feedbackEmail(): Email {
            return Email(
                "feedback@app.example",
                "Feedback on Tactics Frenzy Android",
                """
                Hi!
                                
                I have some feedback on the Android version of the Tactics Frenzy app.


                Phone: ${Build.MANUFACTURER} - ${Build.PRODUCT}.
                Android version: ${Build.VERSION.RELEASE}.
                VERSION_CODE: 61
                VERSION_NAME: 1.61
                """.trimIndent()
            )
        }
    }
}
