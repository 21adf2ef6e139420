package com.bellefen.development.tacticsfrenzy.screens.login

suspend fun LoginFragment.onButtonClicked(
    emailResult: ValidationResult?,
    email: String,
    name: String?,
    password: String,
    imageUrl: String?,
) {
    // An available email registers a new user, a known one logs in
    when (emailResult) {
        // Registration needs a name; a null name throws NullPointerException here.
        ValidationResult.Available -> register(email, name!!, password, imageUrl)
        ValidationResult.NotAvailable -> login(email, password, false)
        else -> {}
    }
}
