/*
 * Data classes and enums for the login flow. InputValidation combines a field's value, its format
 * check and any backend answers keyed by value into one ValidationResult.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

/**
 * One input field's value, whether it shows, and how far it has been checked.
 */
data class InputValidation(
    val value: String,
    val validationResults: Map<String, ValidationResult>,
    val visible: Boolean,
    val validFormat: Boolean
) {
    /** A backend's answer for this value where there is one, else what its format says. */
    val validationResult: ValidationResult
        get() = when {
            // Example with value "knight7" and validFormat true: an entry of NotAvailable under
            // "knight7" gives NotAvailable, and no entry falls back to ValidFormat. An empty value
            // gives Empty whatever the other fields hold.
            value.isEmpty() -> ValidationResult.Empty
            !validFormat -> ValidationResult.InvalidFormat
            else -> validationResults[value] ?: ValidationResult.ValidFormat
        }

    /** Something was typed and it has the right format. */
    val isCompleteAndValidated: Boolean
        get() = value.isNotEmpty() && validFormat

    fun isValidEmail() = value.isValidEmail()
}

/**
 * Each result gives the field's tint in InputObserver and the action in onButtonClicked.
 */
enum class ValidationResult {
    Empty,
    InvalidFormat,
    ValidFormat,
    Available,
    NotAvailable
}

enum class LoginFlow {
    READY,
    HAS_EMAIL,
    EMPTY
}

enum class LoginDialog {
    ForgotPasswordDialog
}

enum class ForgotPasswordState {
    Loading
}

/**
 * A login or registration that was sent, for the screens that answer it.
 */
data class LoginAttempt(
    val email: String,
    val wasRegisteredNow: Boolean,
    val fragment: LoginFragment
)
