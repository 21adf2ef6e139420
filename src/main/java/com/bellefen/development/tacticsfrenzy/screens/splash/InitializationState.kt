package com.bellefen.development.tacticsfrenzy.screens.splash

import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginData

/**
 * What the splash waits for; null where a source has not answered yet.
 */
data class InitializationState(
    val loginData: LoginData?,
    val subscription: Boolean?,
    val websiteReady: Boolean?,
    val connected: Boolean?
)
