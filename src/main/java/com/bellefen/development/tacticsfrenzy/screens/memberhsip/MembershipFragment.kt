/*
 * Shows the membership purchase screen: a web page about membership at the top, a close button,
 * and a bottom panel with subscription buttons, legal links, promo-code entry and problem
 * reporting. When the page finishes loading, MembershipModel.hasLoaded is set, which hides the
 * spinner. The model's state decides which yearly button is shown, and its tokenState enables or
 * disables the promo-code link. Billing support is checked once, when the view is built, to choose
 * between the purchase panel and a notice that purchases are unavailable. Separately, from
 * onCreate onward the fragment watches the activity's membership flag and leaves the screen as
 * soon as that flag becomes true.
 */
package com.bellefen.development.tacticsfrenzy.screens.memberhsip

import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.android.billingclient.api.BillingClient
import com.bellefen.development.tacticsfrenzy.R
import com.bellefen.development.tacticsfrenzy.billing.StaticSubscriptions
import com.bellefen.development.tacticsfrenzy.infrastructure.crashlytics
import com.bellefen.development.tacticsfrenzy.screens.BaseFragment
import com.bellefen.development.tacticsfrenzy.screens.login.EditTextConfig
import com.bellefen.development.tacticsfrenzy.screens.login.input
import com.bellefen.development.tacticsfrenzy.server.KingCnut
import com.bellefen.development.tacticsfrenzy.utils.*

import org.jetbrains.anko.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.ext.android.get

class MembershipFragment: BaseFragment() {
    /**
     * Used as the prefix of the crashlytics breadcrumb written in onCreateView.
     */
    override val log_tag get() = "MembershipFragment"
    override val canNavigateBack get() = true

    init {
        // Resolves KingCnut eagerly from the root Koin scope
        get<KingCnut>()
    }

    /**
     * viewModels() scopes the model to this fragment and creates it lazily on first access, so it
     * survives configuration changes; the web client, the observers and the promo dialog all read
     * and write this same instance.
     */
    val membershipModel: MembershipModel by viewModels()

    /**
     * Holds the last code typed in the promo dialog that passed isPromoCode; it stays null until
     * such a code is entered.
     */
    var validatedToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only emissions equal to true get through the filter, so false or null membership values
        // never trigger navigation.
        val liveData = eventOfLiveData(
            mainActivity!!
                .isMemberLiveData
                .filter { it == true }
        )
        // The fragment itself, not viewLifecycleOwner, is the lifecycle owner, so this observer is
        // active from onCreate and is not tied to view recreation.
        liveData.observe(this, Observer { goBack() })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Breadcrumb recorded so crash reports show that this view was being built.
        crashlytics.log("L/$log_tag:MembershipFragment.onCreateView")

        val webView = requireContext()
            .htmlView("https://www.company.example/tactics-frenzy/membership")
            .also { webView ->
                webView.id = View.generateViewId()

                webView.webViewClient = object: WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Marks the page as loaded; the spinner observer in onCreateView hides the
                        // progress bar once this becomes true, and nothing in this file sets it
                        // back to false.
                        membershipModel.hasLoaded.postValue(true)
                    }
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        // WebResourceError and its accessors exist only from API 23, hence the
                        // version check before handing the error on; null errors are ignored.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null) {
                            webView.loadErrorPageIfSeriousError(error)
                        }
                    }
                }
            }

        val ui = MembershipUI(
            membershipModel,
            webView,
            billingViewModel
        )

        // The fragment is passed as the Anko owner, which is why the click handlers below can call
        // owner.navigateToPromoCodeScreen and owner.showOverlay.
        return AnkoContext.create(requireActivity(), this).apply {
            relativeLayout {
                backgroundColor = Color.WHITE
                // A clickable root consumes touches, so taps on empty areas are not passed to
                // views lying underneath this fragment.
                isClickable = true

                relativeLayout {
                    backgroundColorResource = R.color.black

                    progressBar {
                        // Tints the spinner white with SRC_IN so it stands out on the black
                        // background behind it.
                        indeterminateDrawable.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN)

                        ui.model.hasLoaded.observe(viewLifecycleOwner, Observer {
                            // A null value counts as not loaded, so the spinner stays visible
                            // until the page has finished loading.
                            visibility = if(it == true) View.INVISIBLE else View.VISIBLE
                        })
                    }.lparams { centerInParent(); width = dip(64); height = dip(64) }
                }.lparams { width = matchParent; height = matchParent }

                ui.webView.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                    height = hdip(90, 100)
                }
                // The web view is added after the black spinner layer and before the close button;
                // in a RelativeLayout later children draw on top, so the close button sits over
                // the page.
                addView(ui.webView)

                imageButton {
                    background = null
                    onClick { this@MembershipFragment.goBack() }
                    imageResource = R.drawable.ic_close_white_24dp
                }.lparams { alignParentLeft(); topMargin = wdip(8); leftMargin = topMargin; alignParentTop() }

                relativeLayout {
                    backgroundColorResource = R.color.purchase_background
                    // Billing support is read once here and is not observed; this notice and the
                    // purchase panel below use opposite branches of the same check, so exactly one
                    // of them is visible.
                    visibility = when(ui.billingViewModel.isSubscriptionSupported()) { false -> View.VISIBLE; true -> View.GONE }

                    textView {
                        gravity = Gravity.CENTER
                        textSize = 16f
                        textResource = R.string.YourDeviceDoesNotAllowPurchases
                    }.lparams {
                        centerInParent()
                    }
                }.lparams { width = matchParent; height = hdip(10, 100); alignParentBottom() }

                relativeLayout {
                    visibility = when(ui.billingViewModel.isSubscriptionSupported()) { false -> View.GONE; true -> View.VISIBLE }

                    verticalLayout {
                        gravity = Gravity.CENTER_HORIZONTAL
                        // RelativeLayout rules refer to siblings by id, and later children use
                        // above(getChildAt(0)) to place themselves above this block, so it needs a
                        // generated id.
                        id = View.generateViewId()

                        backgroundColorResource = R.color.purchase_background

                        textView {
                            textColorResource = R.color.purchase_background_light
                            gravity = Gravity.CENTER_HORIZONTAL
                            textSize = 14f
                            setText(R.string.MembershipDisclaimerMedium)

                        }.lparams { width = wdip(344, 360); topMargin = hdip(4) }

                        linearLayout {
                            textView {
                                textColorResource = R.color.purchase_background_light
                                gravity = Gravity.CENTER_HORIZONTAL
                                textResource = R.string.CompetitionRulesRegulations

                                // OR-ing in UNDERLINE_TEXT_FLAG keeps the flags already set on the
                                // paint and adds an underline.
                                paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                                onClick { ctx.browse("https://www.company.example/static/documents/tactics-frenzy/regulations.html") }
                            }.lparams { rightMargin = wdip(16) }

                            textView {
                                textColorResource = R.color.purchase_background_light
                                gravity = Gravity.CENTER_HORIZONTAL
                                textResource = R.string.PrivacyPolicy

                                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG

                                // Opens the same document as the rules link above, with a fragment
                                // anchor added.
                                onClick { ctx.browse("https://www.company.example/static/documents/tactics-frenzy/regulations.html#privacy-policy") }
                            }.lparams { leftMargin = wdip(16) }
                        }.lparams { topMargin = hdip(4); bottomMargin = hdip(16) }

                        linearLayout {
                            gravity = Gravity.CENTER_HORIZONTAL

                            textView {
                                textResource = R.string.ActivatePromoCode
                                onClickDebounced { owner.navigateToPromoCodeScreen() }

                                ui.model.tokenState.observe(viewLifecycleOwner, Observer {
                                    // A null token state counts as not validated, so the link
                                    // stays enabled; it is disabled only once the token is both
                                    // complete and validated.
                                    isEnabled = !(it?.isCompleteAndValidated ?: false)
                                })
                            }.lparams(wrapContent, wrapContent) { width = wdip(1, 2) }


                            textView {
                                textResource = R.string.ReportProblem
                                onClickDebounced {
                                    // The transaction id from MembershipUI is sent as the sku
                                    // code, together with the DEVELOPER_ERROR response code
                                    // converted to a string.
                                    sendToSupport(skuCode = ui.getTransactionId(), errorCode = BillingClient.BillingResponse.DEVELOPER_ERROR.toString())

                                    owner.showOverlay("Successfully reported problem. Expect support to reach you shortly or refresh your app if change has managed to take place between now and then.")
                                }

                            }.lparams(wrapContent, wrapContent) { width = wdip(1, 2) }


                        }.applyRecursively { child ->
                            if (child is TextView) {
                                // Colour and gravity for both TextViews in this row are applied
                                // here, after they are built, rather than in each text view block.
                                child.textColorResource = R.color.purchase_background_light
                                child.gravity = Gravity.CENTER_HORIZONTAL
                            }
                        }
                        .lparams {
                            bottomMargin = hdip(16)
                        }

                    }.lparams {
                        width = matchParent
                        alignParentBottom()
                    }

                    // The gradient strip uses this height and is placed directly above the
                    // disclaimer block, behind the subscription buttons, which are also anchored
                    // above that block.
                    val buttonHeight = hdip(50)
                    view {
                        val color = ContextCompat.getColor(context, R.color.purchase_background)
                        background = GradientDrawable().apply {
                            gradientRadius = 90f
                            setGradientCenter(0f, 0f)
                            // Three colours on a top-to-bottom gradient: the top half fades from
                            // fully transparent (0) to the panel colour, and the bottom half is
                            // solid, blending the buttons into the panel.
                            colors = intArrayOf(0, color, color)
                            orientation = GradientDrawable.Orientation.TOP_BOTTOM
                        }
                    }.lparams { width = matchParent; height = buttonHeight; above(getChildAt(0)) }

                    // Each subscription gets its own LiveData from MembershipUI, and each button
                    // below is bound to one of them.
                    val sixMonthsLiveData = ui.makeLiveData(StaticSubscriptions.membership_six_months)
                    val monthlyTrialData = ui.makeLiveData(StaticSubscriptions.membership_monthly_trial_7d)
                    val yearly25Data = ui.makeLiveData(StaticSubscriptions.membership_yearly_25)
                    val yearly50Data = ui.makeLiveData(StaticSubscriptions.membership_yearly_50)
                    val yearlyLiveData = ui.makeLiveData(StaticSubscriptions.membership_yearly)

                    // The six-month and trial buttons sit at the left and centre and are always
                    // shown inside this panel; only the three yearly buttons are switched by the
                    // model state.
                    val sixMonthsButton = with(ui) { twoLineMembershipButton(this@MembershipFragment, sixMonthsLiveData, false, 6) }
                        .lparams {
                            width = wdip(115, 360)
                            above(getChildAt(0)); alignParentLeft()
                            leftMargin = wdip(4)
                        }

                    val monthlyTrialButton = with(ui) { twoLineMembershipButton(this@MembershipFragment, monthlyTrialData, true, 1) }
                        .lparams {
                            width = wdip(115, 360)
                            above(getChildAt(0)); centerHorizontally()
                        }

                    // The three yearly buttons use identical layout params, so they share the
                    // right-hand slot.
                    val yearly25Button = with(ui) { twoLineMembershipButton(this@MembershipFragment, yearly25Data, false, 12) }
                        .lparams {
                            width = wdip(115, 360)
                            above(getChildAt(0))
                            rightMargin = wdip(4)
                            alignParentRight()
                        }

                    val yearly50Button = with(ui) { twoLineMembershipButton(this@MembershipFragment, yearly50Data, false, 12) }
                        .lparams {
                            width = wdip(115, 360)
                            above(getChildAt(0))
                            rightMargin = wdip(4)
                            alignParentRight()
                        }

                    val yearlyButton = with(ui) { twoLineMembershipButton(this@MembershipFragment, yearlyLiveData, false, 12) }
                        .lparams {
                            width = wdip(115, 360)
                            above(getChildAt(0))
                            rightMargin = wdip(4)
                            alignParentRight()
                        }


                    // Each flag in the model state shows or removes one yearly button; GONE rather
                    // than INVISIBLE means a hidden button takes no part in layout.
                    ui.model.state.observe(viewLifecycleOwner, Observer {
                        yearly25Button.visibility = when(it.isYearly25Offer) { true -> View.VISIBLE; false -> View.GONE }
                        yearly50Button.visibility = when(it.isYearly50Offer) { true -> View.VISIBLE; false -> View.GONE }
                        yearlyButton.visibility = when(it.isYearlyOffer) { true -> View.VISIBLE; false -> View.GONE }
                    })

                }.lparams {
                    alignParentBottom()
                }

            }
        }.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Opens a dialog whose input is bound to membershipModel.tokenState. Every edit is passed to
     * updateToken, so when Activate is pressed the model already holds the typed text.
     */
    fun navigateToPromoCodeScreen() {
        val fragment = this
        requireContext().alert {
            message = "Insert your code below"
            customView {
                verticalLayout {
                    input(fragment, fragment.membershipModel.tokenState, EditTextConfig.PromoCodeEditTextConfig) {
                        // Pushes each edit into the model, which is what tokenState reflects when
                        // the dialog checks it.
                        fragment.membershipModel.updateToken(it)
                    }
                }
            }

            positiveButton("Activate") {
                fun validateInsertedCode() {
                    // Reads the current token text from the model rather than from the input view;
                    // if nothing has been entered yet, the value is null and Activate does
                    // nothing.
                    when(val valueStringOrNull = fragment.membershipModel.tokenState.value?.value) {
                        null -> {/*ignore*/}
                        else -> {
                            when (isPromoCode(valueStringOrNull)) {
                                // The toast is shown through activity?.let, so it is skipped
                                // without error if the fragment is no longer attached.
                                false -> fragment.activity?.let {context -> Toast.makeText(context, "Incorrect code", Toast.LENGTH_SHORT).show() }
                                true -> {
                                    // Only a code that passes isPromoCode is stored in
                                    // validatedToken; a rejected code leaves the earlier value
                                    // unchanged.
                                    fragment.validatedToken = valueStringOrNull
                                    fragment.activity?.let {context -> Toast.makeText(context, "Correct code", Toast.LENGTH_SHORT).show() }
                                }
                            }

                            fragment.membershipModel.setEntitledToDiscount()
                        }
                    }
                }; validateInsertedCode()
            }
        }.show()
    }

}
