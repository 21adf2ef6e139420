/*
 * Shows an alert on the fragment's activity that reports whether the password reset succeeded.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import com.bellefen.development.tacticsfrenzy.jsonclasses.ForgotPasswordResponse
import org.jetbrains.anko.alert

class ForgotPasswordResult(
    private val fragment: LoginFragment,
    private val statusCode: Int,
    private val body: ForgotPasswordResponse?,
) : () -> Unit {

    override fun invoke() {
        // A status other than 200 or a null body shows no alert at all.
        if (statusCode == 200 && body != null) {
            // The body's completion flag picks the success or the failure message.
            if (body.ResetUserPasswordCompleted) {
                fragment.requireActivity().alert(ForgotPasswordSuccessMessage).show()
            } else {
                fragment.requireActivity().alert(ForgotPasswordFailureMessage).show()
            }
        }
    }
}
