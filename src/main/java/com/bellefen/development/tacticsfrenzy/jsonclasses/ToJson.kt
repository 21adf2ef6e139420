/*
 * A one-method interface, so a lambda that builds a JsonObject can serve as a request body.
 */
package com.bellefen.development.tacticsfrenzy.jsonclasses

import com.google.gson.JsonObject

/**
 * A body the app sends to the backend or keeps in storage, written as a JSON object.
 */
fun interface ToJson {
    fun toJson(): JsonObject
}
