/*
 * Acts on the result of a login or register call. A not-authorized status shows an alert, and for
 * an account created in this same flow it first moves the screen to the forgot-password dialog. A
 * present body is stored as login data and user settings. The screen then pops and either goes on
 * to membership or removes the weakly held fragment. Any other status with no body does nothing.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import com.bellefen.development.tacticsfrenzy.infrastructure.crashlytics
import com.bellefen.development.tacticsfrenzy.jsonclasses.IsSynced
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginBasicResponse
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginData
import com.bellefen.development.tacticsfrenzy.jsonclasses.UserSettings
import com.bellefen.development.tacticsfrenzy.screens.memberhsip.MembershipFragment
import com.bellefen.development.tacticsfrenzy.server.StatusCode
import java.lang.ref.WeakReference
import org.jetbrains.anko.alert
import org.joda.time.DateTime

/**
 * Runs once a login or register request returns, with its status code and body and a weak
 * reference to the fragment that sent it.
 */
class LoginSuccessHandler(
    private val loginFragment: LoginFragment,
    private val statusCode: Int,
    val wasRegisteredNow: Boolean,
    val email: String,
    private val body: LoginBasicResponse?,
    private val weakFragment: WeakReference<LoginFragment>
) {

    operator fun invoke() {
    // The alert is shown for every not-authorized status, while the state change applies only when
    // the account was just registered.
    if (statusCode == StatusCode.NOT_AUTHORIZED.code) {
        if (wasRegisteredNow) {
            loginFragment.setState(LoginRegisteredState(this))
        }
        loginFragment.requireActivity().alert(LoginNotAuthorizedAlert(this)).show()
    } else if (body != null) {
        // Guards against handling a success twice: the flag is set before any work, so a second
        // call returns at once.
        if (loginFragment.hasNavigated) return
        loginFragment.hasNavigated = true
        val viewModel = loginFragment.viewModel
        body.let { body ->
            crashlytics.log("userId${body.gameCenterUserId}")
            // Joda's DateTime.parse throws on a malformed expiry string; a null birth date stays
            // null instead of being parsed.
            viewModel.user.login.loginData.set(
                LoginData(
                    userId = body.gameCenterUserId,
                    accessToken = body.authToken,
                    authTokenExpiry = DateTime.parse(body.authTokenExpiry),
                    birthDate = body.birthDate?.let { DateTime.parse(it) },
                    countryCode = body.countryCode,
                    gender = body.gender,
                    imageUrl = body.imageUrl,
                    name = body.name,
                    username = body.username
                )
            )
            with(viewModel.user.settings) {
                userSettings.set(
                    UserSettings(
                        emailOptIn = extract(body.settingsList, "email-opt-in"),
                        monthlyNewsletter = extract(body.settingsList, "monthly-newsletter"),
                        privacyAndTerms = extract(body.settingsList, "privacy-and-terms"),
                        recommendations = extract(body.settingsList, "recommendations")
                    )
                )
                // Marks the settings just taken from the response as already synced.
                synced.set(IsSynced(true))
            }
        }
        loginFragment.goBack()
        // A null value, for example when there is no main activity, counts as not a member, so the
        // user goes to the membership screen unless they logged out.
        val isMember = loginFragment.mainActivity?.isMemberLiveData?.value
        if (isMember != true && !loginFragment.userDidLogOut) {
            loginFragment.navigate(MembershipFragment(), true)
        } else {
            // If the weakly held fragment is already gone, nothing is removed.
            weakFragment.get()?.let { lastFragment ->

                val activity = loginFragment.mainActivity
                if (activity != null) {
                    crashlytics.log("L/${activity.log_tag}:${activity.log_tag}navigateOneBack")
                    activity.removeFragment(lastFragment)
                }
            }
        }
    }
}
}
