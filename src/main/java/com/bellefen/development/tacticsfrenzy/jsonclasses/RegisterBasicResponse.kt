/*
 * Wraps a nullable userId and serializes it as a one-key JSON object; null stays null.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject

data class RegisterBasicResponse(
        val userId: String?
) : ToJson {
    override fun toJson() = jsonObject(
            "userId" to userId
    )
}
