/*
 * Format checks for the login fields, and a lookup of one login setting by key.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.util.Patterns
import android.view.View
import androidx.core.content.ContextCompat
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginSetting

object Utils {
    /**
     * Uses Android's built-in email pattern, which must match the whole string.
     */
    fun isValidEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** 3 to 50 letters, digits, dots, dashes or underscores. */
    fun isValidName(name: String) = Regex("[A-Za-z0-9._-]{3,50}").matches(name)

    /**
     * Resolves the colour through the view's context, so it follows that context's theme.
     */
    fun getColor(view: View, colorRes: Int) = ContextCompat.getColor(view.context, colorRes)
}

fun String.isValidEmail() = Utils.isValidEmail(this)

/** The value of the setting named key, or null when the list has none. */
fun extract(settingsList: List<LoginSetting>?, key: String): Boolean? =
    settingsList?.firstOrNull { it.key == key }?.value
