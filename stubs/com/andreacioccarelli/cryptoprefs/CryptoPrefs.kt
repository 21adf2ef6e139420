// Stand-in for the CryptoPrefs library (not served by any registry): only the members the app
// calls. It keeps the values in the app's SharedPreferences file of that name, unencrypted.
package com.andreacioccarelli.cryptoprefs

import android.content.Context

/**
 * The key is ignored, so a value reads back under any key; the library encrypts with it.
 */
class CryptoPrefs(context: Context, fileName: String, @Suppress("UNUSED_PARAMETER") key: String) {
    private val preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun get(key: String, default: String): String = preferences.getString(key, default) ?: default
}
