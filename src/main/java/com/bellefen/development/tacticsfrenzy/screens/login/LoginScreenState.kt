/*
 * An immutable login screen snapshot that builds one InputValidation per field from the raw text
 * and the cached lookup results. It then derives a LoginFlow step from those validation states.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

data class LoginScreenState(val email: String, val password: String, val name: String, val imageResource: IconState, val emailResults: Map<String, ValidationResult>,
                            val nickNameResults: Map<String, ValidationResult>, val dialog: LoginDialog? = null,
                            val isLoading: Boolean = false, val forgotPasswordState: ForgotPasswordState? = null) {
        val emailState = InputValidation(
            value = email,
            validationResults = emailResults,
            visible = true,
            validFormat = Utils.isValidEmail(email)
        )
        /**
         * The password field appears once the email has a lookup result of Available or
         * NotAvailable, and its format is valid from eight characters.
         */
        val passwordState = InputValidation(
            value = password,
            validationResults = emptyMap(),
            visible = emailState.validationResult in listOf(
                ValidationResult.Available,
                ValidationResult.NotAvailable
            ),
            validFormat = password.length >= 8
        )
        /**
         * The name field is shown only for an Available email, so a NotAvailable email asks for a
         * password alone.
         */
        val nameState = InputValidation(
            value = name,
            validationResults = nickNameResults,
            visible = emailState.validationResult in listOf(ValidationResult.Available),
            validFormat = Utils.isValidName(name)
        )
        val loginFlow by lazy {
            // For example, a well-formed NotAvailable email with the password "abcdefgh" gives
            // READY without any name; an Available email also needs nameState to be Available; a
            // malformed email gives EMPTY.
            if (emailState.validFormat) {
                if (emailState.validationResult == ValidationResult.Available) {
                    if (nameState.validationResult == ValidationResult.Available && passwordState.validFormat) {
                        LoginFlow.READY
                    } else {
                        LoginFlow.HAS_EMAIL
                    }
                } else if (emailState.validationResult == ValidationResult.NotAvailable && passwordState.validFormat) {
                    LoginFlow.READY
                } else {
                    LoginFlow.HAS_EMAIL
                }
            } else {
                LoginFlow.EMPTY
            }
        }
}
