/*
 * Wraps a single membership flag and serializes it as a one-key JSON object.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject

data class Membership(
        val isMember: Boolean
) : ToJson {
    override fun toJson() = jsonObject(
            "isMember" to isMember
    )
}
