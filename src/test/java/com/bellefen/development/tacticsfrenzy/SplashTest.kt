/*
 * Checks where the splash screen sends the user. Offline, it holds a dialog until the network
 * returns and then goes to login. A missing or expiring login goes to login, and a valid one goes
 * to membership. A member leaves only after the site page finishes. The login is stored and
 * purchases are added before start, because routing happens as the app starts.
 */
package com.bellefen.development.tacticsfrenzy

import android.content.Context
import android.net.ConnectivityManager
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.bellefen.development.tacticsfrenzy.billing.StaticSubscriptions
import com.bellefen.development.tacticsfrenzy.screens.login.LoginFragment
import com.bellefen.development.tacticsfrenzy.screens.memberhsip.MembershipFragment
import com.bellefen.development.tacticsfrenzy.screens.splash.SplashFragment
import com.bellefen.development.tacticsfrenzy.server.KingCnut
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

class SplashTest : AppTest() {
    @Test
    fun offlineStaysWithTheDialogUntilTheNetworkReturnsThenGoesToLogin() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network is saved so it can be restored after the app has seen none.
        @Suppress("DEPRECATION") val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        start()
        val dialog = shownAlert()
        assertEquals("Internet is needed", shadowOf(dialog).message)
        assertTrue(top() is SplashFragment)
        // Together with the later network callback, the pause and resume give two triggers that
        // must still lead to a single route.
        controller.pause().resume() // as when the app goes to the background and returns
        Thread.sleep(1600)
        // Both real and looper time pass, so timers on either clock have run before the network
        // returns.
        idle(1600)
        shadowOf(cm).setActiveNetworkInfo(network)
        // The registered callbacks are called by hand, as the system would call them when a
        // network appears.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitFor("the login screen") { top() is LoginFragment }
        idle(1000)
        // One fragment means the login screen was added only once; the offline dialog must also be
        // gone.
        assertEquals("routed once", 1, activity.supportFragmentManager.fragments.size)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anExpiringTokenCountsAsLoggedOut() {
        // 30 minutes left is under the hour the token rule needs, so the app treats the user as
        // logged out.
        storeLogin(DateTime().plusMinutes(30))
        start()
        waitFor("the login screen") { top() is LoginFragment }
    }

    @Test
    fun loggedInNonMemberGoesToMembership() {
        storeLogin(DateTime().plusDays(30))
        start()
        waitFor("the membership screen") { top() is MembershipFragment }
    }

    @Test
    fun memberLeavesOnlyOnceTheSiteIsReady() {
        storeLogin(DateTime().plusDays(30))
        BillingClient.Store.addPurchase(StaticSubscriptions.membership_yearly)
        start()
        waitFor("the membership answer") { activity.isMemberLiveData.value == true }
        // After three seconds the splash is still waiting for the page. Finishing the page by hand
        // lets the splash leave with no fragment after it.
        idle(3000)
        assertTrue(top() is SplashFragment)
        val site = views<WebView>(activity.window.decorView).first()
        shadowOf(site).webViewClient.onPageFinished(site, site.url)
        waitFor("the splash to leave") { top() == null }
    }

    @Test
    fun unknownMembershipWithoutPurchasesGoesToMembership() {
        // With the backend unreachable and subscriptions unsupported, membership stays unknown
        // (null), yet the app still opens the membership screen.
        System.setProperty(KingCnut.BASE_URL_PROPERTY, "http://127.0.0.1:9/")
        BillingClient.Store.subscriptionsSupported = false
        storeLogin(DateTime().plusDays(30))
        start()
        waitFor("the membership screen") { top() is MembershipFragment }
        assertNull(activity.isMemberLiveData.value)
    }
}
