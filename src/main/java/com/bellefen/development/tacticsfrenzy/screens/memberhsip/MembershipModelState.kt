/*
 * Holds the membership screen's promo-code input and the derived values that go with it. These are
 * the input's validation state, the discounted yearly product the code maps to, and which yearly
 * offer to show. The body values are computed when each instance is built, so every copy
 * recomputes them.
 */
package com.bellefen.development.tacticsfrenzy.screens.memberhsip

import com.bellefen.development.tacticsfrenzy.billing.StaticSubscriptions
import com.bellefen.development.tacticsfrenzy.screens.login.InputValidation
import com.bellefen.development.tacticsfrenzy.screens.login.ValidationResult

data class MembershipModelState(
    val promoCode: String = "",
    val cache: Map<String, ValidationResult> = emptyMap(),
    val isEntitledToDiscount: Boolean = false
) {
    val tokenState = InputValidation(promoCode, cache, true, isPromoCode(promoCode))
    /**
     * The code passes through upperCase before the set lookups; `when` checks the 25-percent set
     * first, so a code found in both sets maps to the 25-percent product, and a code in neither
     * gives null, leaving both discount flags false.
     */
    val promoProduct = when (upperCase(promoCode)) {
        in promoCodes25Percent -> StaticSubscriptions.membership_yearly_25
        in promoCodes50Percent -> StaticSubscriptions.membership_yearly_50
        else -> null
    }
    /**
     * Which yearly button shows: the 25-percent one, the 50-percent one, or the plain one when no
     * activated code gives a discount.
     */
    val isYearly25Offer = isEntitledToDiscount && promoProduct == StaticSubscriptions.membership_yearly_25
    val isYearly50Offer = isEntitledToDiscount && promoProduct == StaticSubscriptions.membership_yearly_50
    val isYearlyOffer = !isYearly25Offer && !isYearly50Offer
}
