/*
 * Builds the login and registration screen as an Anko view tree and binds every widget to LiveData
 * in LoginViewModel through viewLifecycleOwner, so observers stop when the view is destroyed. Text
 * inputs feed state reducers through setState. Email and nickname edits also schedule a delayed
 * backend check, keyed by field in checks. The main button copies the fields into the model and
 * only proceeds when the next state is READY. register chains into login on success, and login
 * routes its outcome on the main thread to a failure alert or to LoginSuccessHandler.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.bellefen.development.tacticsfrenzy.R
import com.bellefen.development.tacticsfrenzy.infrastructure.crashlytics
import com.bellefen.development.tacticsfrenzy.jsonclasses.ForgotPasswordBody
import com.bellefen.development.tacticsfrenzy.jsonclasses.LoginBasicBody
import com.bellefen.development.tacticsfrenzy.jsonclasses.RegisterBasicBody
import com.bellefen.development.tacticsfrenzy.managers.User
import com.bellefen.development.tacticsfrenzy.screens.BaseFragment
import com.bellefen.development.tacticsfrenzy.screens.ErrorStrategy
import com.bellefen.development.tacticsfrenzy.server.ForgotPasswordParser
import com.bellefen.development.tacticsfrenzy.server.KingCnut
import com.bellefen.development.tacticsfrenzy.server.LoginBasicParser
import com.bellefen.development.tacticsfrenzy.server.RegisterBasicParser
import com.bellefen.development.tacticsfrenzy.server.StatusCode
import com.bellefen.development.tacticsfrenzy.utils.*

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

import org.koin.android.ext.android.get

/**
 * A fragment for the login screen
 */
class LoginFragment : BaseFragment() {
	override val log_tag = "LoginFragment"
	/**
	 * Resolved from Koin when the fragment is constructed; all three server posts go through it.
	 */
	val kingCnut: KingCnut = get()
	private val user: User = get()
	/**
	 * Scoped to this fragment, so the screen state outlives a recreated view.
	 */
	val loginModel by viewModels<LoginViewModel>()

	override val canNavigateBack = false

	/**
	 * Volatile so that a write from one thread is seen by reads on another.
	 */
	@Volatile
	var hasNavigated = false

	/**
	 * Set in onCreate from the fragment arguments when the view is shown again
	 * because the user logged out.
	 */
	var userDidLogOut = false
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Missing arguments or a missing key both yield false.
		userDidLogOut = arguments?.getBoolean("userDidLogOutKey") ?: false
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		crashlytics.log("L/${tag}LoginFragment.onCreateView")
		
		val ui = SignInUI(loginModel, requestCount)
		
		with(ui) {
			return with(AnkoContext.create(requireActivity(), this@LoginFragment)) {
				// One debounced copy of the email stream, shared by the title and the
				// forgot-password link, so both react to settled input rather than to each
				// keystroke.
				val emailDebounced = model.emailStateObservable.debounce(250)
				relativeLayout {
					// A clickable root consumes touches, so taps on empty space do not reach views
					// beneath this fragment.
					isClickable = true
					verticalLayout {
						gravity = Gravity.CENTER_HORIZONTAL
						background = splashGradient()
						relativeLayout {
							// Tapping the logo area hides the soft keyboard; if the view is
							// already gone the handler does nothing.
							onClick {
								val view = getView() ?: return@onClick
								val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
								imm?.hideSoftInputFromWindow(view.windowToken, 0)
							}
							imageView {
								model.imageResourceObservable.observe(viewLifecycleOwner, Observer {
									setImageResource(it)
								})
								// Starts with the default logo until the model emits an image
								// resource.
								setImageResource(R.drawable.tf_logo)
							}.lparams(wrapContent, wrapContent) {
								centerInParent()
							}
							imageView {
								// Observes the same image stream as the view above, so both always
								// show the same drawable; only this one reacts to taps.
								model.imageResourceObservable.observe(viewLifecycleOwner, Observer {
									setImageResource(it)
								})
								onClick { setState(ClickedPieceUpdate) }
							}.lparams(wrapContent, wrapContent) {
								centerInParent()
							}
						}.lparams(wrapContent, wrapContent) {
							height = hdip(64)
							topMargin = hdip(32)
						}
						textView {
							textColorResource = R.color.softGrey
							
							gravity = Gravity.CENTER
							val title = context.getString(R.string.signupCreateAccountTitle)
							text = title
							emailDebounced.observe(viewLifecycleOwner, Observer {
								text = title
							})
						}
						// One width shared by all inputs; the forgot-password label below takes
						// half of it.
						val inputWidth = wdip(70, 100)
						input(viewLifecycleOwner, model.emailStateObservable, EditTextConfig.Email) {
							// Every change updates the state, but only a valid email schedules the
							// backend check, replacing any pending check for "email".
							setState(EmailChangedState(it))
							if (it.isValidEmail()) checkLater("email", EmailChangedCheck(this@LoginFragment, it))
						}.lparams(wrapContent, wrapContent) {
							topMargin = hdip(10)
							width = inputWidth
						}
						val smallMargin = hdip(4)
						input(viewLifecycleOwner, model.passwordStateObservable, EditTextConfig.Password) {
							setState(PasswordChangedState(it))
						}.lparams(wrapContent, wrapContent) {
							topMargin = smallMargin
							width = inputWidth
						}
						relativeLayout {
							input(viewLifecycleOwner, model.nameStateObservable, EditTextConfig.NickName) {
								setState(NickNameChangedState(it))
								// Same pattern as email: invalid names update state but start no
								// check.
								if (Utils.isValidName(it)) checkLater("name", NickNameChangedCheck(this@LoginFragment, it))
							}.lparams(wrapContent, wrapContent) {
								addRule(RelativeLayout.CENTER_VERTICAL)
								width = inputWidth
							}
							textView {
								textResource = R.string.ForgotYourPassword
								textColorResource = R.color.lightGrey
								gravity = Gravity.CENTER
								emailDebounced.observe(viewLifecycleOwner, Observer {
									// INVISIBLE rather than GONE keeps the label's space, so the
									// nickname row does not shift as the email becomes valid.
									visibility = if (it.isValidEmail()) View.VISIBLE else View.INVISIBLE
								})
								onClick {
									// forgotPassword suspends on the server call, so it runs in a
									// coroutine rather than in the click callback itself.
									launch {
										forgotPassword()
									}
								}
							}.lparams(wrapContent, wrapContent) {
								centerInParent()
								width = inputWidth / 2
							}
						}.lparams(wrapContent, wrapContent) {
							topMargin = smallMargin
						}

						val buttonHeight = hdip(40)
						ankoView({ RoundedButton(it) }, theme = 0) {
							tryAddLetterSpacing()
							tryAddLetterSpacing()
							textResource = R.string.lets_go
							isAllCaps = true
							textColor = Color.BLACK
							background = GradientDrawable().apply {
								setColors(intArrayOf(Color.WHITE, Color.WHITE))
								// A radius of half the button height rounds the ends fully, giving
								// a pill shape.
								setCornerRadius(buttonHeight / 2f)
							}
							// The three update calls must run before nextState so it sees the
							// current field values; any state other than READY makes the click do
							// nothing.
							onClickDebounced {
								model.updatePassword(requireContext())
								model.updateEmail(requireContext())
								model.updateName(null)
								model.nextState(null).takeIf { it.loginFlow == LoginFlow.READY }?.run {
									onButtonClicked(emailState.validationResult, email, name, password, imageResource.drawableName)
								}
							}
							model.state.observe(viewLifecycleOwner, Observer {
								// A null state disables the button; the alpha below follows only
								// the debounced state, so dimming lags enabling slightly.
								isEnabled = it != null
							})
							model.stateDebounced.observe(viewLifecycleOwner, Observer {
								alpha = if (isEnabled) 1f else 0.5f
							})
							setPadding(wdip(20), 0, wdip(20), 0)
						}.lparams(wrapContent, wrapContent) {
							topMargin = hdip(24)
							height = buttonHeight
							width = wdip(200)
						}
						textView {
							textColorResource = R.color.lightGrey
							val termsOfUse = SpannableString("Terms of Use").apply {
								// The underline spans the whole text, from 0 to its length.
								setSpan(UnderlineSpan(), 0, this.length, 0)
							}
							text = termsOfUse
							onClick {
								launch {
									// Despite the label, tapping this text asks the model to swap
									// the login input for register input.
									model.exchangeLoginInputForRegisterInput()
								}
							}
							model.stateDebounced.observe(viewLifecycleOwner, Observer {
								text = termsOfUse
							})
						}.lparams {
							topMargin = hdip(8)
						}
					}.lparams {
						width = matchParent
						height = matchParent
					}
					progressBar {
						indeterminateDrawable.setColorFilter(
							ContextCompat.getColor(context, android.R.color.white),
							PorterDuff.Mode.SRC_IN
						)
						requestCount.count.observe(viewLifecycleOwner, Observer {
							// Shown while at least one request is counted, for example 1 during a
							// single call, and hidden at 0.
							visibility = if (it > 0) View.VISIBLE else View.INVISIBLE
						})
					}.lparams(wrapContent, wrapContent) {
						topMargin = dip(8)
						rightMargin = dip(8)
						width = dip(24)
						height = dip(24)
						alignParentRight()
						alignParentTop()
					}
				}
			}

		}
		
		
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}


	suspend fun forgotPassword() {
		// Reads the email from the model's current state, not from the input widget.
		val email = loginModel.state.value?.email
		
		fun showEmailInvalidError() {
			runOnUiThreadSafely {
				Toast.makeText(requireActivity(), "the email is not valid", Toast.LENGTH_SHORT).show()
			}
		}
		
		
		// A null or invalid email shows a toast and sends no request.
		if (email == null || !email.isValidEmail()) {
			showEmailInvalidError()
			return
		}

		// serverCall wraps the post with the forgot-password error strategy and returns the HTTP
		// code with the parsed body, which may be null.
		val (httpResponseCode, forgotPasswordResponse) = serverCall(ErrorStrategy.forgotPassword) {
			kingCnut.post(
				service = "api/requestpasswordreset",
				body = ForgotPasswordBody(email = email),
				parser = ForgotPasswordParser
			)
		}

		// The result object handles both outcomes on the UI thread.
		runOnUiThreadSafely(ForgotPasswordResult(this, httpResponseCode, forgotPasswordResponse))
	}


	/**
	 * Sends a basic login request to the server and handles the result on the main thread
	 */
	suspend fun login(email: String, password: String, wasRegisteredNow: Boolean) {
		// The result block reaches the fragment only through this weak reference, so a fragment
		// that has been collected by then gets no alert and no navigation.
		val weakSelf = WeakReference(this)
		
		val (statusCode, loginResponse) = serverCall(ErrorStrategy.login) {
			kingCnut.post(
				service = "login/basic",
				body = LoginBasicBody(
					username = email,
					password = password
				),
				parser = LoginBasicParser
			)
		}

		
		// Main.immediate runs the block at once when already on the main thread instead of posting
		// it.
		withContext(Dispatchers.Main.immediate) {
			val fragment = weakSelf.get() ?: return@withContext
			// A 401 or a parsed body goes to LoginSuccessHandler; any other outcome is a failure
			// that leaves this screen in place.
			if (statusCode != StatusCode.NOT_AUTHORIZED.code && loginResponse == null) {
				// The alert gets the email and the wasRegisteredNow flag through LoginAttempt.
				fragment.requireActivity().alert(LoginFailureAlert(LoginAttempt(email, wasRegisteredNow, fragment))).show()
			} else {
				LoginSuccessHandler(
					fragment,
					statusCode,
					wasRegisteredNow,
					email,
					loginResponse,
					weakSelf
				)()
			}
		}
	}



	suspend fun register(email: String, name: String, password: String, imageUrl: String?) {
		val (httpResponseCode, registerResponse) =
			serverCall(ErrorStrategy.register) {
				kingCnut.post(
					service = "register/basic",
					body = RegisterBasicBody(
						email = email,
						name = email,
						password = password,
						username = name,
						imageUrl = imageUrl
					),
					parser = RegisterBasicParser
				)
			}
		// A 409 means the email is taken, so the screen switches to logging in. Otherwise success is
		// judged by the parsed response alone; on success it logs in with the same credentials and
		// passes wasRegisteredNow = true on.
		if (httpResponseCode == 409)
			setState(EmailNotAvailableUpdate(LoginAttempt(email, true, this)))
		else if (registerResponse == null)
			runOnUiThreadSafely(RegisterBodyMissing(this))
		else
			login(
				email = email,
				password = password,
				wasRegisteredNow = true
			)
	}


	@Synchronized
	fun setState(stateChange: (LoginScreenState) -> LoginScreenState) {
		runOnUiThreadSafely {
			loginModel.setState(stateChange)
		}
	}

	/**
	 * Holds one pending check job per field name, so a new edit can cancel the check for the older
	 * text.
	 */
	private val checks = HashMap<String, Job>()

	/** Runs the backend check of a field once its text has stayed for 500 ms. */
	private fun checkLater(field: String, check: suspend () -> Unit) {
		checks[field]?.cancel()
		// Jobs run in lifecycleScope, so a pending check is cancelled when the fragment is
		// destroyed.
		checks[field] = lifecycleScope.launch {
			delay(500)
			check()
		}
	}

}
