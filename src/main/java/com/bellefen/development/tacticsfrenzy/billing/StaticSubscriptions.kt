/*
 * Names the store's membership subscription SKUs as constants and gathers them in all, the list
 * BillingViewModel asks the store to describe; a SKU left out of all gets no offer.
 */
package com.bellefen.development.tacticsfrenzy.billing

/**
 * The store's subscription products (SKUs) of the membership.
 */
object StaticSubscriptions {
    const val membership_six_months = "membership_six_months"
    const val membership_monthly_trial_7d = "membership_monthly_trial_7d"
    const val membership_yearly_25 = "membership_yearly_25"
    const val membership_yearly_50 = "membership_yearly_50"
    const val membership_yearly = "membership_yearly"

    val all = listOf(
        membership_six_months,
        membership_monthly_trial_7d,
        membership_yearly_25,
        membership_yearly_50,
        membership_yearly
    )
}
