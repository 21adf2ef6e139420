/*
 * The shape Gson reads a login answer into. The settings arrive as key and boolean pairs, which
 * extract in the login Utils looks up by key.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

/**
 * The backend's answer to a login; dates are ISO-8601 strings.
 */
data class LoginBasicResponse(
        val gameCenterUserId: String,
        val authToken: String,
        val authTokenExpiry: String,
        val birthDate: String?,
        val countryCode: String?,
        val gender: String?,
        val imageUrl: String?,
        val name: String?,
        val username: String?,
        val settingsList: List<LoginSetting>?
)

data class LoginSetting(
        val key: String,
        val value: Boolean
)
