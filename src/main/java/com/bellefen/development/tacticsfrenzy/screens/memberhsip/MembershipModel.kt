/*
 * Holds the membership screen's promo code state in a MembershipModelState, exposes the token
 * field's validation, and records a discount entitlement. Each update replaces the whole state and
 * must run on the main thread.
 */
package com.bellefen.development.tacticsfrenzy.screens.memberhsip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bellefen.development.tacticsfrenzy.screens.login.InputValidation

/**
 * The membership screen's state: whether its page has loaded, and the promo code.
 */
class MembershipModel : ViewModel() {
    val hasLoaded = MutableLiveData(false)
    val state = MutableLiveData(MembershipModelState())
    val tokenState: LiveData<InputValidation> = Transformations.map(state) { it.tokenState }

    fun updateToken(token: String) {
        state.value = state.value!!.copy(promoCode = token)
    }

    fun setEntitledToDiscount() {
        state.value = state.value!!.copy(isEntitledToDiscount = true)
    }
}
