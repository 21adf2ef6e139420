// Stand-in for Google Analytics (its served versions can't run beside Firebase Crashlytics here):
// getInstance(context) only, one instance per process, sending nothing.
package com.google.android.gms.analytics

import android.content.Context

class GoogleAnalytics private constructor(val context: Context) {
    companion object {
        private var instance: GoogleAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): GoogleAnalytics =
            instance ?: GoogleAnalytics(context.applicationContext).also { instance = it }
    }
}
