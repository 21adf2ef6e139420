/*
 * Drives the login screen end to end against the backend process. Tests type into its fields, wait
 * for the email and name checks, tap the single RoundedButton and read the screen, alert or toast
 * that follows. Where a test needs a known email, it creates the account directly through
 * KingCnut. Each test instance has its own address, so accounts from earlier tests in the shared
 * process never collide.
 */
package com.bellefen.development.tacticsfrenzy

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bellefen.development.tacticsfrenzy.jsonclasses.RegisterBasicBody
import com.bellefen.development.tacticsfrenzy.screens.ErrorStrategy
import com.bellefen.development.tacticsfrenzy.screens.login.LoginFragment
import com.bellefen.development.tacticsfrenzy.screens.login.ValidationResult
import com.bellefen.development.tacticsfrenzy.screens.memberhsip.MembershipFragment
import com.bellefen.development.tacticsfrenzy.server.KingCnut
import com.bellefen.development.tacticsfrenzy.server.RegisterBasicParser
import com.bellefen.development.tacticsfrenzy.utils.RoundedButton
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    private lateinit var login: LoginFragment
    /**
     * Throws until the model holds a state, so read it only once the login screen is up.
     */
    private val state get() = login.loginModel.state.value!!
    private val address = "ann${System.nanoTime()}@example.com"

    private fun loginScreen() {
        start()
        // The fragment can be on top before its view exists, and fields() needs that view.
        waitFor("the login screen") { top() is LoginFragment && top()!!.view != null }
        login = top() as LoginFragment
    }

    /**
     * In tree order: the email is at 0, the password at 1 and the name at 2, as the tests use
     * them.
     */
    private fun fields() = views<EditText>(login.requireView())

    /**
     * Registers through the API rather than the screen. runBlocking waits for the answer, so the
     * email is known before the test goes on, and the default username is new on every call.
     */
    private fun register(email: String, username: String = "ann" + System.nanoTime()) = runBlocking {
        KingCnut().post("register/basic", RegisterBasicBody(username, email, "secret-password", "Ann"), RegisterBasicParser)
    }

    private fun typeEmail(email: String, result: ValidationResult) {
        fields()[0].setText(email)
        // Waits until the check started by the typed text gives the expected result, within
        // waitFor's 15 s.
        waitFor("the email check") { state.emailState.validationResult == result }
    }

    private fun letsGo() = views<RoundedButton>(login.requireView()).single().performClick()

    private fun latestAlertTitle() = shadowOf(shownAlert()).title.toString()

    @Test
    fun registersANewAccountThenLogsIn() {
        loginScreen()
        typeEmail(address, ValidationResult.Available)
        waitFor("a name proposal, checked") { state.nameState.validationResult == ValidationResult.Available }
        // The proposal starts from the email's local part: ann123 gives ann123-the- followed by
        // two lower-case words.
        assertTrue(fields()[2].text.matches(Regex("ann\\d+-the-[a-z]+-[a-z]+")))
        fields()[1].setText("secret-password")
        letsGo()
        waitFor("the membership screen") { top() is MembershipFragment }
        assertTrue(activity.viewModel.loginData.value!!.isLoggedIn())
    }

    @Test
    fun logsInWithAKnownEmailAndStaysLoggedInAfterARestart() {
        register(address)
        loginScreen()
        // Upper case still finds the account registered in lower case. For a known email, the name
        // field is INVISIBLE.
        typeEmail(address.uppercase(), ValidationResult.NotAvailable)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), fields().map { it.visibility })
        fields()[1].setText("secret-password")
        letsGo()
        waitFor("the membership screen") { top() is MembershipFragment }
        val loginData = activity.viewModel.loginData.value!!
        // The restarted activity already holds the stored token before any waiting, and then
        // routes to membership without a login.
        controller.pause().stop().destroy()
        start()
        assertEquals(loginData.accessToken, activity.viewModel.loginData.value!!.accessToken)
        waitFor("the membership screen after the restart") { top() is MembershipFragment }
    }

    @Test
    fun aWrongPasswordIsNotAuthorized() {
        register(address)
        loginScreen()
        typeEmail(address, ValidationResult.NotAvailable)
        fields()[1].setText("wrong-password")
        letsGo()
        assertEquals("Not authorized", latestAlertTitle())
        assertTrue(top() is LoginFragment)
    }

    @Test
    fun anUnreachableBackendIsAFailureThatOffersAPasswordReset() {
        // Overrides the property for this test only; the next @Before sets it back.
        System.setProperty(KingCnut.BASE_URL_PROPERTY, "http://127.0.0.1:9/")
        loginScreen()
        fields()[0].setText(address)
        // The email check cannot reach the backend, so the state marks the email known. Together
        // with the password, that makes the flow ready.
        login.setState { it.copy(emailResults = mapOf(address to ValidationResult.NotAvailable)) }
        fields()[1].setText("secret-password")
        idle(100)
        letsGo()
        assertEquals("Login failed", latestAlertTitle())
        // The positive button asks for a password reset. That fails too, so its error text appears
        // as a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the reset's toast") { ShadowToast.getTextOfLatestToast() == ErrorStrategy.forgotPassword.statusCodeError }
    }

    @Test
    fun anEmailTakenMeanwhileSwitchesToLoggingIn() {
        loginScreen()
        typeEmail(address, ValidationResult.Available)
        fields()[1].setText("secret-password")
        waitFor("a checked name") { state.nameState.validationResult == ValidationResult.Available }
        // Registered after the screen judged the email free, so the tap tries to register a taken
        // email. The screen then marks it known and hides the name field.
        register(address)
        letsGo()
        waitFor("the email marked known") { state.emailState.validationResult == ValidationResult.NotAvailable }
        assertEquals(View.INVISIBLE, fields()[2].visibility)
    }

    @Test
    fun tappingThePieceShowsAnotherImageOfIt() {
        loginScreen()
        val before = state.imageResource
        // Index 1 among the screen's ImageViews is the piece image.
        val piece = views<ImageView>(login.requireView())[1]
        val drawable = piece.drawable
        piece.performClick()
        waitFor("a new image") { state.imageResource != before }
        // The piece type stays the same; only its image and number change.
        assertEquals(before.pieceType, state.imageResource.pieceType)
        assertNotEquals(drawable, piece.drawable)
    }

    /**
     * Found by the string resource, so the lookup follows the shown language.
     */
    private fun forgotPasswordLink() =
        views<TextView>(login.requireView()).single { it.text == login.getString(R.string.ForgotYourPassword) }

    @Test
    fun forgotPasswordSendsAResetForAKnownEmail() {
        register(address)
        loginScreen()
        typeEmail(address, ValidationResult.NotAvailable)
        // The link shows only once the email is known.
        waitFor("the link") { forgotPasswordLink().visibility == View.VISIBLE }
        forgotPasswordLink().performClick()
        val alert = shadowOf(shownAlert())
        assertEquals("A password reset link has been sent to your email.", alert.message)
    }

    @Test
    fun forgotPasswordWithAnInvalidEmailOnlySaysSo() {
        loginScreen()
        fields()[0].setText("not-an-email")
        idle(500)
        // The link stays INVISIBLE for a bad email, yet performClick still reaches its listener,
        // which answers with a toast and no dialog.
        assertEquals(View.INVISIBLE, forgotPasswordLink().visibility)
        forgotPasswordLink().performClick()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "the email is not valid" }
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty())
    }
}
