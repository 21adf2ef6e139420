package com.bellefen.development.tacticsfrenzy.screens.login

import com.bellefen.development.tacticsfrenzy.screens.RequestCount

/**
 * What the login screen's views show.
 */
class SignInUI(val model: LoginViewModel, val requestCount: RequestCount)
