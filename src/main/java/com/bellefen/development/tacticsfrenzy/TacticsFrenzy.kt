/*
 * Runs once when the app process starts, before any activity. It applies the app theme,
 * initializes Firebase, Google Analytics and Joda-Time, and then starts Koin with a single module.
 * Later components get their shared storage, audio, server and connection objects from that module
 * instead of building them.
 */
package com.bellefen.development.tacticsfrenzy

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.andreacioccarelli.cryptoprefs.CryptoPrefs
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.firebase.FirebaseApp
import com.bellefen.development.tacticsfrenzy.infrastructure.KeyValueStorage
import com.bellefen.development.tacticsfrenzy.managers.AudioState
import com.bellefen.development.tacticsfrenzy.managers.Connection
import com.bellefen.development.tacticsfrenzy.managers.MusicPlayer
import com.bellefen.development.tacticsfrenzy.managers.SoundPlayer
import com.bellefen.development.tacticsfrenzy.managers.User
import com.bellefen.development.tacticsfrenzy.server.KingCnut
import net.danlew.android.joda.JodaTimeAndroid
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class TacticsFrenzy : Application() {

    override fun onCreate() {
        setTheme(R.style.AppTheme)

        super.onCreate()

        // On a device FirebaseInitProvider does this from the google-services strings.
        FirebaseApp.initializeApp(this)

        GoogleAnalytics.getInstance(this)

        JodaTimeAndroid.init(this)

        startKoin {

            // The get<Context>() calls for the sound and music players resolve to this
            // registration, so removing it breaks them.
            androidContext(this@TacticsFrenzy)

            modules(
                module {
                    // Koin builds each single lazily on first request and then reuses that one
                    // instance for the whole process.
                    single { CryptoPrefs(this@TacticsFrenzy, "preferences", "YOUR_PREFERENCES_KEY") }
                    single { KeyValueStorage() }
                    single { AudioState() }
                    single { SoundPlayer(get<Context>()) }
                    single { MusicPlayer(get<Context>()) }
                    single { KingCnut() }
                    // Unlike the singles, viewModel gives each ViewModel owner its own User, which
                    // lives as long as that owner.
                    viewModel { User() }
                    // The system service is looked up through the Application when Connection is
                    // first resolved, not at startup.
                    single { Connection(getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager) }
                }
            )
        }
    }

}
