/*
 * Promo code sets and a case-insensitive check against them; Locale.ROOT keeps upper-casing
 * independent of the device's language.
 */
package com.bellefen.development.tacticsfrenzy.screens.memberhsip

import java.util.Locale

/** Codes for the yearly membership at 25 and at 50 percent off, written upper-case. */
val promoCodes25Percent = setOf("FRENZY25", "TACTICS25")
val promoCodes50Percent = setOf("FRENZY50", "TACTICS50")

/**
 * For example, "tactics50" becomes TACTICS50.
 */
fun upperCase(code: String) = code.uppercase(Locale.ROOT)

/** Whether code, in any case, is one of the promo codes. */
fun isPromoCode(code: String) = upperCase(code).let { it in promoCodes25Percent || it in promoCodes50Percent }
