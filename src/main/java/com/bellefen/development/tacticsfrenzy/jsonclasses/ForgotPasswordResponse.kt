package com.bellefen.development.tacticsfrenzy.jsonclasses

/**
 * The backend's answer to a password reset request; the key is written as the backend sends it.
 */
data class ForgotPasswordResponse(
        val ResetUserPasswordCompleted: Boolean
)
