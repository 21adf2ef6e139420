package com.bellefen.development.tacticsfrenzy.jsonclasses

/**
 * isValid is true when no account uses the email yet.
 */
data class CheckEmailResponse(
        val isValid: Boolean
)
