/*
 * The single activity. It loads the main site in a full-screen WebView and stacks a fragment
 * container on top, where screens are added with navigate and taken off with removeFragment. It
 * creates the shared view models: User from Koin, SharedViewModel built with that User through a
 * factory, and BillingViewModel through the default factory. Creation and every navigation step
 * are logged to Crashlytics.
 */
package com.bellefen.development.tacticsfrenzy.screens.main

import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.bellefen.development.tacticsfrenzy.R
import com.bellefen.development.tacticsfrenzy.billing.BillingViewModel
import com.bellefen.development.tacticsfrenzy.infrastructure.crashlytics
import com.bellefen.development.tacticsfrenzy.managers.User
import com.bellefen.development.tacticsfrenzy.screens.BaseFragment
import com.bellefen.development.tacticsfrenzy.screens.SharedViewModel
import com.bellefen.development.tacticsfrenzy.screens.splash.SplashFragment
import com.bellefen.development.tacticsfrenzy.utils.htmlView
import org.koin.androidx.viewmodel.ext.android.viewModel as koinViewModel

/**
 * The start: the main site in a WebView, with the app's screens as fragments over it.
 */
class MainActivity : FragmentActivity() {
    val log_tag = "MainActivity"

    private val user: User by koinViewModel()
    /**
     * A factory is needed because SharedViewModel takes the User in its constructor; user is first
     * read when this view model is created.
     */
    val viewModel: SharedViewModel by viewModels { viewModelFactory { initializer { SharedViewModel(user) } } }
    val billingViewModel: BillingViewModel by viewModels()

    val isMemberLiveData: LiveData<Boolean>
        get() = billingViewModel.isMember

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        crashlytics.log("L/$log_tag:onCreate")
        val site = htmlView(MAIN_SITE).apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Runs on every finished page load, including later navigations inside the
                    // WebView; only the first true passes through the distinct copy.
                    viewModel.websiteReady.value = true
                }
            }
        }
        setContentView(FrameLayout(this).apply {
            addView(site, MATCH_PARENT, MATCH_PARENT)
            addView(FrameLayout(context).apply { id = R.id.fragment_container }, MATCH_PARENT, MATCH_PARENT)
        })
        // Only on a fresh start: after recreation the fragment manager restores the fragments
        // itself, and adding the splash again would stack a second one.
        if (savedInstanceState == null) navigate(SplashFragment(), false)
    }

    /** Shows f over the others, or instead of them when removeOld. */
    fun navigate(f: BaseFragment, removeOld: Boolean) {
        crashlytics.log("L/$log_tag:navigate ${f.log_tag}")
        supportFragmentManager.beginTransaction().apply {
            if (removeOld) supportFragmentManager.fragments.forEach { remove(it) }
            add(R.id.fragment_container, f)
        }.commit()
    }

    fun removeFragment(fragment: BaseFragment) {
        crashlytics.log("L/$log_tag:remove ${fragment.log_tag}")
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    companion object {
        const val MAIN_SITE = "https://www.company.example/tactics-frenzy/"
    }
}
