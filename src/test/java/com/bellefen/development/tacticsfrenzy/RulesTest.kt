/*
 * Checks the login and membership rules as plain state. It covers the login flow and field
 * visibility that follow from the email, password and name checks, the proposed name, the piece
 * image step and promo code offers. It also covers LoginData's token rule, its storage round trip
 * and the JSON sent for purchases. The class extends AppTest for the Robolectric runtime and the
 * Koin storage it reads.
 */
package com.bellefen.development.tacticsfrenzy

import com.bellefen.development.tacticsfrenzy.billing.StaticSubscriptions
import com.bellefen.development.tacticsfrenzy.infrastructure.KeyValueStorage
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginData
import com.bellefen.development.tacticsfrenzy.jsonclasses.PurchaseToRegister
import com.bellefen.development.tacticsfrenzy.jsonclasses.RegisterPurchaseBody
import com.bellefen.development.tacticsfrenzy.screens.login.ClickedPieceUpdate
import com.bellefen.development.tacticsfrenzy.screens.login.IconState
import com.bellefen.development.tacticsfrenzy.screens.login.LoginFlow
import com.bellefen.development.tacticsfrenzy.screens.login.LoginScreenState
import com.bellefen.development.tacticsfrenzy.screens.login.PieceType
import com.bellefen.development.tacticsfrenzy.screens.login.SetValidatedEmailStateLambda
import com.bellefen.development.tacticsfrenzy.screens.login.ValidationResult
import com.bellefen.development.tacticsfrenzy.screens.login.ValidationResult.Available
import com.bellefen.development.tacticsfrenzy.screens.login.ValidationResult.Empty
import com.bellefen.development.tacticsfrenzy.screens.login.ValidationResult.InvalidFormat
import com.bellefen.development.tacticsfrenzy.screens.login.ValidationResult.NotAvailable
import com.bellefen.development.tacticsfrenzy.screens.login.ValidationResult.ValidFormat
import com.bellefen.development.tacticsfrenzy.screens.memberhsip.MembershipModelState
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

class RulesTest : AppTest() {
    private val email = "ann@example.com"
    /**
     * A blank form with the rook image at number 1 and no check results.
     */
    private val empty = LoginScreenState("", "", "", IconState(PieceType.ROOK, "rook", 1), emptyMap(), emptyMap())

    /**
     * Check results are keyed by the text that was checked, and a null result means no check has
     * been made yet.
     */
    private fun state(
        email: String = this.email, password: String = "", name: String = "",
        emailResult: ValidationResult? = null, nameResult: ValidationResult? = null
    ) = empty.copy(
        email = email, password = password, name = name,
        emailResults = listOfNotNull(emailResult?.let { email to it }).toMap(),
        nickNameResults = listOfNotNull(nameResult?.let { name to it }).toMap()
    )

    @Test
    fun loginFlowAndFieldsFollowTheChecks() {
        // An unfinished address like ann@ is InvalidFormat and keeps the flow at EMPTY. A
        // well-formed address with no result is ValidFormat and still hides the password.
        assertEquals(LoginFlow.EMPTY, state(email = "ann@").loginFlow)
        assertEquals(InvalidFormat, state(email = "ann@").emailState.validationResult)
        assertEquals(Empty, empty.emailState.validationResult)
        assertEquals(ValidFormat, state().emailState.validationResult)
        assertFalse("no password before the email is checked", state().passwordState.visible)
        assertEquals(LoginFlow.HAS_EMAIL, state(password = "long-enough", emailResult = null).loginFlow)
        // A long password without a check result stays at HAS_EMAIL. With a known email
        // (NotAvailable), long-enough reaches READY but short does not, and the name stays hidden.
        assertEquals(LoginFlow.READY, state(password = "long-enough", emailResult = NotAvailable).loginFlow)
        assertEquals(LoginFlow.HAS_EMAIL, state(password = "short", emailResult = NotAvailable).loginFlow)
        assertFalse(state(emailResult = NotAvailable).nameState.visible)
        // A new email (Available) also needs a name checked Available. A taken name keeps the flow
        // at HAS_EMAIL, and a name with a space is InvalidFormat.
        assertEquals(LoginFlow.HAS_EMAIL, state(password = "long-enough", name = "ann", emailResult = Available, nameResult = NotAvailable).loginFlow)
        assertEquals(LoginFlow.READY, state(password = "long-enough", name = "ann", emailResult = Available, nameResult = Available).loginFlow)
        assertEquals(InvalidFormat, state(name = "a b", emailResult = Available).nameState.validationResult)
    }

    @Test
    fun anAvailableEmailProposesANameOnlyWhenTheNameIsUnusable() {
        // An Available email with an empty name gets a name built from the local part and the
        // piece: ann and rook give ann-the-, then a word, then -rook.
        val proposed = SetValidatedEmailStateLambda(email, Available)(state())
        assertTrue(proposed.name.matches(Regex("ann-the-[a-z]+-rook")))
        assertEquals(Available, proposed.emailState.validationResult)
        // A typed name is kept, and a known email proposes nothing.
        assertEquals("kept", SetValidatedEmailStateLambda(email, Available)(state(name = "kept")).name)
        assertEquals("", SetValidatedEmailStateLambda(email, NotAvailable)(state()).name)
    }

    @Test
    fun theClickedPieceChangesItsNumberOnly() {
        // Rook 1 becomes rook 2, and rook 2 goes back to 1; the type and name stay.
        val next = ClickedPieceUpdate(empty).imageResource
        assertEquals(IconState(PieceType.ROOK, "rook", 2), next)
        assertEquals(1, ClickedPieceUpdate(empty.copy(imageResource = next)).imageResource.number)
    }

    @Test
    fun promoCodesChooseTheYearlyOfferOnceActivated() {
        // The code maps to its product at once, but the offer stays the plain yearly one until
        // isEntitledToDiscount is true.
        val code50 = MembershipModelState(promoCode = "tactics50")
        assertEquals(StaticSubscriptions.membership_yearly_50, code50.promoProduct)
        assertTrue("not before Activate", code50.isYearlyOffer && !code50.isYearly50Offer)
        val activated50 = code50.copy(isEntitledToDiscount = true)
        assertTrue(activated50.isYearly50Offer && !activated50.isYearlyOffer && !activated50.isYearly25Offer)
        // Frenzy25 in mixed case is still recognised and picks the 25 offer.
        val activated25 = MembershipModelState("Frenzy25", isEntitledToDiscount = true)
        assertTrue(activated25.isYearly25Offer && !activated25.isYearlyOffer)
        // An unknown code has no product, so even when entitled the plain yearly offer stays, and
        // the token is InvalidFormat.
        val wrong = MembershipModelState("FRENZY99", isEntitledToDiscount = true)
        assertNull(wrong.promoProduct)
        assertTrue(wrong.isYearlyOffer)
        assertEquals(InvalidFormat, wrong.tokenState.validationResult)
        assertTrue(activated25.tokenState.isCompleteAndValidated)
    }

    @Test
    fun loginDataKeepsItsTokenRuleAndSurvivesStorage() {
        val data = LoginData("u1", "token", DateTime().plusMinutes(61), null, null, null, null, "Ann", null)
        assertTrue(data.isLoggedIn())
        // The logged-in line falls between 61 and 59 minutes left; SplashTest relies on the same
        // rule with 30 minutes.
        assertFalse("an hour or less left counts as logged out", data.copy(authTokenExpiry = DateTime().plusMinutes(59)).isLoggedIn())
        val storage = GlobalContext.get().get<KeyValueStorage>()
        storage.put("loginData", data)
        val read = storage.get("loginData", LoginData::class.java)!!
        // The expiry is compared by millis because DateTime.equals also compares the chronology,
        // which a round trip through storage may change. The rest is then compared with the read
        // expiry put back.
        assertEquals(data.authTokenExpiry.millis, read.authTokenExpiry.millis)
        assertEquals(data.copy(authTokenExpiry = read.authTokenExpiry), read)
    }

    @Test
    fun purchasesGoToTheBackendUnderItsKeys() {
        // An empty list still writes its purchases key.
        assertEquals("""{"purchases":[]}""", RegisterPurchaseBody(emptyList()).toJson().toString())
        val purchase = RegisterPurchaseBody(listOf(PurchaseToRegister("t1", "membership_yearly", "subs"))).toJson()
        // Each purchase gains the app's packageName ahead of its token, sku and productType.
        assertEquals(
            """{"packageName":"com.bellefen.development.tacticsfrenzy","token":"t1","sku":"membership_yearly","productType":"subs"}""",
            purchase["purchases"].asJsonArray[0].toString()
        )
    }
}
