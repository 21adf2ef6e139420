/*
 * The stored and sent form of the user's choices. toJson writes each field under its own property
 * name, so Gson can read the same JSON back into this class.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject

/**
 * The user's choices as the backend keeps them; null where the backend sent none.
 */
data class UserSettings(
        val emailOptIn: Boolean?,
        val monthlyNewsletter: Boolean?,
        val privacyAndTerms: Boolean?,
        val recommendations: Boolean?
) : ToJson {
    override fun toJson() = jsonObject(
            "emailOptIn" to emailOptIn,
            "monthlyNewsletter" to monthlyNewsletter,
            "privacyAndTerms" to privacyAndTerms,
            "recommendations" to recommendations
    )
}
