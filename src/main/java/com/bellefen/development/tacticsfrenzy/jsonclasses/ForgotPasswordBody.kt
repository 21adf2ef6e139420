/*
 * Request body for a password reset, sent as a one-field JSON object holding the email.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject

data class ForgotPasswordBody(
        val email: String
) : ToJson {
    override fun toJson() = jsonObject(
            "email" to email
    )
}
