package com.bellefen.development.tacticsfrenzy.infrastructure

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The app's crash and breadcrumb log (log, recordException).
 */
val crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
