/*
 * Carries login credentials and serializes them, through Kotson's jsonObject, into a Gson object
 * with matching keys.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject

data class LoginBasicBody(
        val username: String,
        val password: String
) : ToJson {
    override fun toJson() = jsonObject(
            "username" to username,
            "password" to password
    )
}
