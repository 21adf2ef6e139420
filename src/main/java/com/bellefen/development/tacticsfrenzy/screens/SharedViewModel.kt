/*
 * Shared by MainActivity's screens. It exposes the user's stored login data and a flag that
 * MainActivity sets when the page has loaded.
 */
package com.bellefen.development.tacticsfrenzy.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginData
import com.bellefen.development.tacticsfrenzy.managers.User
import com.bellefen.development.tacticsfrenzy.utils.distinctUntilChanged

/**
 * What the screens of MainActivity share: the user and whether the main site has loaded.
 */
class SharedViewModel(val user: User) : ViewModel() {
    val loginData: LiveData<LoginData?>
        get() = user.login.loginData

    val websiteReady = MutableLiveData(false)
    /**
     * Repeated equal values, such as each later onPageFinished setting true again, reach observers
     * only once.
     */
    val websiteReadyDistinctUntilChanged = websiteReady.distinctUntilChanged { a, b -> a == b }
}
