/*
 * Stores ToJson values as JSON strings in the encrypted preferences it gets from Koin, and reads
 * them back with Gson into the class the caller asks for.
 */
package com.bellefen.development.tacticsfrenzy.infrastructure

import com.andreacioccarelli.cryptoprefs.CryptoPrefs
import com.bellefen.development.tacticsfrenzy.jsonclasses.ToJson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Keeps values as JSON in the encrypted preferences; an empty string stands for no value.
 */
class KeyValueStorage : KoinComponent {
    private val prefs: CryptoPrefs = get()
    /**
     * The adapter lets dates stored as strings be read back into joda DateTime fields through
     * DateTime.parse.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(DateTime::class.java, JsonDeserializer { json, _, _ -> DateTime.parse(json.asString) })
        .create()

    fun put(key: String, value: ToJson?) {
        prefs.put(key, value?.toJson()?.toString() ?: "")
    }

    fun <T> get(key: String, type: Class<T>): T? =
        prefs.get(key, "").takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, type) }
}
