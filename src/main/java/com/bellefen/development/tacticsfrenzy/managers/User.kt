/*
 * Holds the user's login data and settings as StoredLiveData, each bound to its own storage key.
 * Reading happens in the StoredLiveData constructor and writing in set(). Assigning value directly
 * therefore updates observers but not storage.
 */
package com.bellefen.development.tacticsfrenzy.managers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bellefen.development.tacticsfrenzy.infrastructure.KeyValueStorage
import com.bellefen.development.tacticsfrenzy.jsonclasses.IsSynced
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginData
import com.bellefen.development.tacticsfrenzy.jsonclasses.ToJson
import com.bellefen.development.tacticsfrenzy.jsonclasses.UserSettings
import org.joda.time.DateTime
import org.koin.core.context.GlobalContext

/**
 * The signed-in user's data, read from storage when built and written back on each set().
 */
class User : ViewModel() {
    val login = Login()
    val settings = Settings()

    class Login {
        /** With nothing stored the user is logged out: a LoginData whose token has expired. */
        val loginData = StoredLiveData(
            "loginData", LoginData::class.java, LoginData("", "", DateTime(0), null, null, null, null, null, null)
        )
    }

    class Settings {
        val userSettings = StoredLiveData("userSettings", UserSettings::class.java)
        val synced = StoredLiveData("isSynced", IsSynced::class.java)
    }
}

/**
 * Takes its first value from storage under key, or else from default. Storage comes from Koin's
 * global context unless passed in, so Koin must be started before any instance is built.
 */
class StoredLiveData<T : ToJson>(
    private val key: String,
    type: Class<T>,
    default: T? = null,
    private val storage: KeyValueStorage = GlobalContext.get().get()
) : MutableLiveData<T?>(storage.get(key, type) ?: default) {

    fun set(newValue: T?) {
        storage.put(key, newValue)
        value = newValue
    }
}
