package com.bellefen.development.tacticsfrenzy.screens.login

suspend fun LoginFragment.onButtonClicked(
    emailResult: ValidationResult?,
    email: String,
    name: String?,
    password: String,
    imageUrl: String?,
) {
    // Ordinal 3 registers a new user, ordinal 4 logs in
    when (emailResult?.ordinal) {
        // Registration needs a name; a null name throws NullPointerException here.
        3 -> register(email, name!!, password, imageUrl)
        4 -> login(email, password, false)
        else -> {}
    }
}
