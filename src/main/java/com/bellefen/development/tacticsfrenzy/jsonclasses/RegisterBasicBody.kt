/*
 * Carries sign-up fields and serializes each under a key of the same name.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject

data class RegisterBasicBody(
        val username: String,
        val email: String,
        val password: String,
        val name: String,
        val imageUrl: String? = null,
        val gender: String? = null,
        val birthDate: String? = null
) : ToJson {
    /**
     * Optional fields left at their null defaults are still written, as JSON null, rather than
     * omitted.
     */
    override fun toJson() = jsonObject(
            "username" to username,
            "email" to email,
            "password" to password,
            "name" to name,
            "imageUrl" to imageUrl,
            "gender" to gender,
            "birthDate" to birthDate
    )
}
