package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.github.salomonbrys.kotson.jsonObject
import org.joda.time.DateTime

data class LoginData(
        val userId: String,
        val accessToken: String,
        val authTokenExpiry: DateTime,
        val birthDate: DateTime?,
        val countryCode: String?,
        val gender: String?,
        val imageUrl: String?,
        val name: String?,
        val username: String?
): ToJson {

    /**
     * @return true if current user is logged in
     */
    fun isLoggedIn(): Boolean {
        // Counts as logged in only while the token has more than an hour left, so a token expiring
        // in 30 minutes already reads as logged out.
        val anHourLater = DateTime().plusHours(1).millis
        return authTokenExpiry.millis > anHourLater
    }

    /**
     * Joda dates are written with toString, which gives ISO-8601 strings; a missing birth date
     * stays null.
     */
    override fun toJson() = jsonObject(
            "userId" to userId,
            "accessToken" to accessToken,
            "authTokenExpiry" to authTokenExpiry.toString(),
            "birthDate" to birthDate?.toString(),
            "countryCode" to countryCode,
            "gender" to gender,
            "imageUrl" to imageUrl,
            "name" to name,
            "username" to username
    )
}
