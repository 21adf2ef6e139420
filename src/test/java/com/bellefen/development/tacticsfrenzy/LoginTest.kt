package com.bellefen.development.tacticsfrenzy

import android.widget.EditText
import com.bellefen.development.tacticsfrenzy.screens.login.LoginFragment
import com.bellefen.development.tacticsfrenzy.screens.login.ValidationResult
import com.bellefen.development.tacticsfrenzy.screens.memberhsip.MembershipFragment
import com.bellefen.development.tacticsfrenzy.utils.RoundedButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {
    private fun loginScreen(): LoginFragment {
        start()
        waitFor("the login screen") { top() is LoginFragment && top()!!.view != null }
        return top() as LoginFragment
    }

    @Test
    fun registersANewAccountThenLogsIn() {
        val login = loginScreen()
        val (email, password, name) = views<EditText>(login.requireView())
        val address = "ann${System.nanoTime()}@example.com"
        email.setText(address)
        waitFor("the email check") { login.loginModel.state.value!!.emailState.validationResult == ValidationResult.Available }
        waitFor("a name proposal, checked") { login.loginModel.state.value!!.nameState.validationResult == ValidationResult.Available }
        assertTrue(name.text.startsWith("ann") && name.text.contains("-the-"))
        password.setText("secret-password")
        views<RoundedButton>(login.requireView()).single().performClick()
        waitFor("the membership screen") { top() is MembershipFragment }
        assertTrue(activity.viewModel.loginData.value!!.isLoggedIn())
        assertEquals(address, login.loginModel.state.value!!.email)
    }
}
