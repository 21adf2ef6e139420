package com.bellefen.development.tacticsfrenzy.jsonclasses

/**
 * isValid is true when no account uses the name yet.
 */
data class CheckNameResponse(
        val isValid: Boolean
)
