/*
 * Drives the membership screen for a stored login. It covers subscription buttons priced from
 * BillingClient.Store, promo codes entered in an alert, purchases added to the Store, and the
 * page, links and problem report. @Before stores a login valid for 30 days, so the app routes
 * here. Tests fill the Store before start, so the screen shows those products when it opens.
 */
package com.bellefen.development.tacticsfrenzy

import android.app.AlertDialog
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.bellefen.development.tacticsfrenzy.billing.StaticSubscriptions
import com.bellefen.development.tacticsfrenzy.screens.memberhsip.MembershipFragment
import com.bellefen.development.tacticsfrenzy.utils.RoundedButton
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MembershipTest : AppTest() {
    private lateinit var membership: MembershipFragment

    @Before
    fun logIn() {
        storeLogin(DateTime().plusDays(30))
    }

    private fun membershipScreen() {
        start()
        waitFor("the membership screen") { top() is MembershipFragment && top()!!.view != null }
        membership = top() as MembershipFragment
        // Gives products and texts time to settle before the first assertion.
        idle(500)
    }

    /**
     * single throws unless exactly one TextView shows this text.
     */
    private fun text(text: String) = views<TextView>(membership.requireView()).single { it.text == text }

    /** The shown texts of the subscription buttons. */
    private fun buttons() = views<RoundedButton>(membership.requireView()).filter { it.isShown }.map { it.text.toString() }

    private fun activate(code: String) {
        Thread.sleep(550) // taps within 500 ms of the last one are dropped
        text("Activate promo code").performClick()
        val dialog = shownAlert()
        // The code field is the only EditText in the dialog's own window, not among the fragment's
        // views.
        views<EditText>(dialog.window!!.decorView).single().setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
    }

    @Test
    fun aPromoCodeSwapsTheYearlyOfferForItsDiscount() {
        // Each product maps to its shown price, so a button reads the period and the price on two
        // lines.
        BillingClient.Store.products += mapOf(
            StaticSubscriptions.membership_yearly to "40 EUR", StaticSubscriptions.membership_yearly_50 to "20 EUR"
        )
        membershipScreen()
        assertEquals(3, buttons().size)
        assertTrue(buttons().contains("12 months\n40 EUR"))
        activate("nonsense")
        assertEquals("Incorrect code", ShadowToast.getTextOfLatestToast())
        assertTrue(buttons().contains("12 months\n40 EUR"))
        activate("frenzy50")
        assertEquals("Correct code", ShadowToast.getTextOfLatestToast())
        // The discounted yearly offer takes the place of the yearly button, so the count stays 3.
        // The promo link is disabled once a code is accepted.
        assertEquals(3, buttons().size)
        assertTrue(buttons().contains("12 months\n20 EUR"))
        assertTrue(!text("Activate promo code").isEnabled)
    }

    @Test
    fun aPurchaseAttemptBuysNothingButAPurchaseClosesTheScreen() {
        membershipScreen()
        // Tapping the first shown button buys nothing, so the screen stays. The purchase added to
        // the Store afterwards closes the screen and marks the user a member.
        views<RoundedButton>(membership.requireView()).first { it.isShown }.performClick()
        idle(1000)
        assertTrue(top() is MembershipFragment)
        BillingClient.Store.addPurchase(StaticSubscriptions.membership_six_months)
        waitFor("the screen to close") { top() == null }
        assertEquals(true, activity.isMemberLiveData.value)
    }

    @Test
    fun withoutSubscriptionsTheStripShowsInsteadOfTheButtons() {
        // Set before start, so the screen opens already knowing that purchases are not possible.
        BillingClient.Store.subscriptionsSupported = false
        membershipScreen()
        assertTrue(text("Your device does not allow purchases").isShown)
        assertTrue(buttons().isEmpty())
    }

    @Test
    fun pageSpinnerCloseLinksAndReportingAProblem() {
        membershipScreen()
        val page = views<WebView>(membership.requireView()).single()
        val spinner = views<ProgressBar>(membership.requireView()).single()
        assertEquals(View.VISIBLE, spinner.visibility)
        // The spinner stays until the page finishes, and the test ends the load by calling the
        // client's onPageFinished itself.
        shadowOf(page).webViewClient.onPageFinished(page, page.url)
        waitFor("the spinner to hide") { spinner.visibility == View.INVISIBLE }

        text("Rules and regulations").performClick()
        idle(100)
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("regulations.html"))

        text("Report problem").performClick()
        // No activity takes a mailto intent yet, so sendToSupport shows its alert instead.
        assertEquals("Could not open email app", shadowOf(shownAlert()).title)
        val mailApp = ComponentName("org.example.mail", "org.example.mail.Compose")
        shadowOf(activity.packageManager).addActivityIfNotPresent(mailApp)
        // resolveActivity finds only activities whose filter has CATEGORY_DEFAULT, so the filter
        // needs that category as well as the mailto scheme.
        shadowOf(activity.packageManager).addIntentFilterForActivity(
            mailApp, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("mailto"); addCategory(Intent.CATEGORY_DEFAULT) }
        )
        // Waits past the 500 ms tap window that the first Report problem tap opened.
        Thread.sleep(600)
        text("Report problem").performClick()
        idle(100)
        val mail = shadowOf(activity).nextStartedActivity
        assertTrue(mail.dataString!!.startsWith("mailto:feedback@app.example"))
        // The report carries DEVELOPER_ERROR as its error code.
        assertTrue(mail.dataString!!.contains("Error code: ${BillingClient.BillingResponse.DEVELOPER_ERROR}"))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Successfully reported problem"))

        // The only ImageButton closes the screen, leaving no fragment.
        views<ImageButton>(membership.requireView()).single().performClick()
        waitFor("the screen to close") { top() == null }
    }
}
