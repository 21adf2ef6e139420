/*
 * Shows the splash screen, a gradient with two centred images, then decides where the app goes
 * next. On resume, four LiveData sources are merged into one InitializationState: login data,
 * membership, website readiness and connection. That merged state is debounced by 500 ms and
 * passed through withMinimumDelay with the resume time and 1500. Each state it emits shows or
 * hides the offline dialog and may navigate away. The observer is removed at pause and rebuilt at
 * the next resume.
 */
package com.bellefen.development.tacticsfrenzy.screens.splash

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData

import com.bellefen.development.tacticsfrenzy.R
import com.bellefen.development.tacticsfrenzy.infrastructure.crashlytics
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginData
import com.bellefen.development.tacticsfrenzy.screens.BaseFragment
import com.bellefen.development.tacticsfrenzy.screens.login.LoginFragment
import com.bellefen.development.tacticsfrenzy.screens.memberhsip.MembershipFragment
import com.bellefen.development.tacticsfrenzy.utils.Merge4LiveData
import com.bellefen.development.tacticsfrenzy.utils.debounce
import com.bellefen.development.tacticsfrenzy.utils.distinctUntilChanged
import com.bellefen.development.tacticsfrenzy.utils.splashGradient
import com.bellefen.development.tacticsfrenzy.utils.wdip
import com.bellefen.development.tacticsfrenzy.utils.withMinimumDelay

import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.imageView
import org.jetbrains.anko.relativeLayout
import org.joda.time.DateTime

class SplashFragment : BaseFragment() {
    override val log_tag: String = "SplashFragment"

    override val canNavigateBack: Boolean
        get() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        crashlytics.log("L/$log_tag:SplashFragment.onCreateView")

        return with(requireContext()) {
            relativeLayout {
                gravity = Gravity.CENTER
                background = splashGradient()

                imageView {
                    setImageResource(R.drawable.chess_background)
                }.lparams {
                    val size = this@relativeLayout.wdip(360, 360)
                    width = size
                    height = size
                    centerInParent()
                }

                imageView {
                    id = View.generateViewId()
                    setImageResource(R.drawable.tf_logo)
                }.lparams {
                    centerInParent()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Taken before the chain is built, so the 1500 passed below is measured from this resume.
        val now = DateTime()
        // The first two sources skip values equal to the previous one, so a repeated login or
        // membership value does not emit a new merged state.
        val liveDataOfGates = with(viewModel) {
            (
                Merge4LiveData(
                    loginData.distinctUntilChanged { a: LoginData?, b: LoginData? -> a == b },
                    mainActivity!!.isMemberLiveData.distinctUntilChanged { a: Boolean?, b: Boolean? -> a == b },
                    websiteReadyDistinctUntilChanged,
                    this@SplashFragment.connection
                ) { a: LoginData?, b: Boolean?, c: Boolean?, d: Boolean? ->
                    InitializationState(a, b, c, d)
                }
            ).debounce(500L)
        }
        gates = liveDataOfGates.withMinimumDelay(now, 1500)
        // The fragment is the lifecycle owner here, so delivery also stops once it is no longer
        // started.
        gates?.observe(this@SplashFragment) { state ->
            state.reactToState()
        }
    }

    // The gates observed since the last resume; dropped at pause, so a resume observes anew.
    private var gates: LiveData<InitializationState>? = null

    override fun onPause() {
        super.onPause()
        // Without this, every resume would leave the previous gates still observed by the
        // fragment, and a state could be handled twice.
        gates?.removeObservers(this)
    }

    // Shows or hides the offline dialog and routes to login, membership or back to the caller
    private fun InitializationState.reactToState() {
        // Null when there is no login data, which falls through the loggedIn == false branch below
        // rather than opening login.
        val loggedIn = this.loginData?.isLoggedIn()
        val subscriptionSupported = mainActivity?.billingViewModel?.isSubscriptionSupported()
        crashlytics.log(
            "L/${log_tag}:reactToState${
                mapOf(
                    "connected" to connected,
                    "loggedIn" to loggedIn,
                    "subscription" to subscription,
                    "subscriptionSupported" to subscriptionSupported
                )
            }"
        )
        // A failure while showing or dismissing the dialog is recorded and swallowed, so the
        // routing below still runs.
        try {
            crashlytics.log("L/$log_tag:showOrHideDialogue()$connected")
            // Only an explicit false shows the offline complaint; true or null dismisses any open
            // dialog.
            if (connected == false) complain() else noInternetDialog?.dismiss()
        } catch (e: Throwable) {
            crashlytics.recordException(e)
        }
        when {
            // Branches are checked in order; for example connected true with loggedIn false opens
            // login whatever the subscription is. A false or unknown connection stays here and
            // waits for the next state.
            connected != true -> {
            }
            loggedIn == false -> {
                navigate(LoginFragment(), true)
            }
            subscription == true -> {
                // A subscriber leaves only once the website is ready; otherwise nothing happens
                // until a later state.
                when (websiteReady) {
                    true -> {
                        goBack()
                    }
                    else -> {}
                }
            }
            subscription == false -> {
                navigate(MembershipFragment(), true)
            }
            // Reached only when subscription is null, so an unknown subscription still routes to
            // membership if billing reports subscriptions unsupported.
            subscriptionSupported == false -> {
                navigate(MembershipFragment(), true)
            }
        }
    }
}
