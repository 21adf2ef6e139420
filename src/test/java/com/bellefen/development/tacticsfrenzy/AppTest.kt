/*
 * Base for the app's Robolectric tests. Each test points the backend URL property at the shared
 * backend process, starts MainActivity through an ActivityController, moves the main looper with
 * waitFor and idle, and reads the screen through top, views and texts. Teardown destroys the
 * activity and resets billing, Koin and Firebase so the next test starts fresh, while the backend
 * process stays up for the whole run.
 */
package com.bellefen.development.tacticsfrenzy

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.bellefen.development.tacticsfrenzy.infrastructure.KeyValueStorage
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginData
import com.bellefen.development.tacticsfrenzy.screens.BaseFragment
import com.bellefen.development.tacticsfrenzy.screens.main.MainActivity
import com.bellefen.development.tacticsfrenzy.server.KingCnut
import com.google.firebase.FirebaseApp
import java.time.Duration
import org.joda.time.DateTime
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** The backend stand-in from stubs/, one process for the test run. */
object Backend {
    val url: String by lazy {
        val process = ProcessBuilder("python3", "stubs/backend.py", "0").redirectErrorStream(true).start()
        // Nothing else stops the process, so the hook ends it when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine().removePrefix("listening on ").trim() + "/"
    }
}

/** Runs the app from its manifest against the backend stand-in, with a clean store and Koin. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun pointAtBackend() {
        // Set again before every test, so a test that points the property elsewhere affects only
        // itself.
        System.setProperty(KingCnut.BASE_URL_PROPERTY, Backend.url)
    }

    @After
    fun stopApp() {
        // The check covers tests that never called start. The activity is taken down before the
        // shared services it may use are reset.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        BillingClient.Store.reset()
        stopKoin()
        FirebaseApp.clearInstancesForTest()
    }

    fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity
    }

    /** Lets the main looper run (its clock moves 100 ms a round) until condition holds. */
    fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // The timeout runs on the wall clock, while each round moves the looper clock 100 ms. The
        // condition is checked before each round, so a condition that already holds costs no time.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(100)
        }
    }

    /** Runs the main looper while its clock moves ms on. */
    fun idle(ms: Long) = repeat((ms / 100).toInt()) {
        // Rounds come in whole hundreds: idle(250) runs two rounds, 200 ms of looper time, and
        // anything under 100 runs none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The short real sleep gives threads off the main looper time to post their results.
        Thread.sleep(10)
    }

    /** Stores a login as LoginSuccessHandler does, for the app's next start. */
    fun storeLogin(expiry: DateTime) = GlobalContext.get().get<KeyValueStorage>().put(
        "loginData", LoginData("u1", "token", expiry, null, null, null, null, "Ann", "ann")
    )

    /** The latest alert, once it shows. */
    fun shownAlert(): AlertDialog {
        // Only a showing dialog counts, so one that is created but not yet shown, or already
        // dismissed, keeps the wait going.
        waitFor("an alert") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    /**
     * The last fragment added, or null once none remain, which tests use to see a screen close.
     */
    fun top(): BaseFragment? = activity.supportFragmentManager.fragments.lastOrNull() as BaseFragment?

    /** The views of type V in a view tree, depth first. */
    inline fun <reified V : View> views(view: View): List<V> = all(view).filterIsInstance<V>()

    /**
     * Preorder: the root first, then each child's subtree in child order, so indexes into the
     * result follow the layout.
     */
    fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /** The shown texts of a view tree, depth first. */
    fun texts(view: View): List<String> = when {
        // A view that is INVISIBLE or GONE hides its whole subtree, even a visible child.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }
}
