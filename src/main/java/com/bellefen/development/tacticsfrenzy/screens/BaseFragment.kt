/*
 * Base class for screen fragments that run inside MainActivity. In onCreate it takes the shared
 * view model and the billing view model from the host activity, and it passes navigation calls on
 * to that activity. serverCall wraps a suspending request. It adds a fresh id to RequestCount
 * before the call and removes it afterwards, so the value tracks calls still in flight. It also
 * shows a toast when the status code is not one the strategy accepts, and complain shows one
 * reusable no-internet dialog.
 */
package com.bellefen.development.tacticsfrenzy.screens

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bellefen.development.tacticsfrenzy.billing.BillingViewModel
import com.bellefen.development.tacticsfrenzy.infrastructure.crashlytics
import com.bellefen.development.tacticsfrenzy.managers.Connection
import com.bellefen.development.tacticsfrenzy.screens.main.MainActivity
import com.bellefen.development.tacticsfrenzy.server.ServiceResponse

import java.util.UUID

import com.bellefen.development.tacticsfrenzy.utils.runOnUiThreadSafely

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext

abstract class BaseFragment : Fragment(), KoinComponent {


    open lateinit var viewModel: SharedViewModel


    /**
     * Resolved from Koin when the fragment is constructed, through the global context that getKoin
     * returns.
     */
    protected val connection: Connection = get()

    abstract val canNavigateBack: Boolean

    abstract val log_tag: String

    /**
     * Null when the host is not MainActivity, and goBack and navigate then do nothing.
     */
    val mainActivity
        get() = (activity as? MainActivity)

    fun goBack() {
        mainActivity?.removeFragment(this@BaseFragment)
    }

    fun navigate(f: BaseFragment, removeOld: Boolean){
        mainActivity?.navigate(f,removeOld)
    }

    private val requestCountLazy = viewModels<RequestCount>()
    protected val requestCount: RequestCount
        get() = requestCountLazy.value

    protected var billingViewModel: BillingViewModel? = null

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        crashlytics.log(log_tag + "onCreate")

        FirebaseCrashlytics.getInstance()

        // Both assignments need the host to be MainActivity, and any other host makes onCreate
        // throw.
        billingViewModel = mainActivity!!.billingViewModel
        viewModel = mainActivity!!.viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getKoin(): Koin = GlobalContext.get()

    suspend fun <R : Any> serverCall(
        errorHandlerStrategy: ErrorStrategy,
        request: suspend () -> ServiceResponse<R>
    ): Pair<Int, R?> {
        crashlytics.log("serverCall()" + errorHandlerStrategy.tag)

        // each pending request is tracked by id until its response has been handled
        val requestId = UUID.randomUUID().toString()
        // The id is added before the request starts and removed in the second block. Each update
        // replaces the value with a new collection while holding the same lock.
        runOnUiThreadSafely {
            synchronized(requestCount) {
                requestCount.backing.value!!.run {
                    requestCount.backing.value = plus(requestId)
                }
            }
        }
        val response = request() // the actual server call, suspends until a result is got
        val (error, statusCode, body) = response
        if (body == null)
            crashlytics.log("serverCall body==null" + errorHandlerStrategy.tag)

        runOnUiThreadSafely {
            crashlytics.log("serverCall()_2" + errorHandlerStrategy.tag)
            // A status code missing from validStatusCodes records the error's exception, if there
            // is one, and shows the strategy's message, while accepted codes show nothing.
            if (statusCode !in errorHandlerStrategy.validStatusCodes) {
                error?.exception?.let {
                    crashlytics.recordException(it)
                }
                Toast.makeText(requireActivity(), errorHandlerStrategy.statusCodeError, Toast.LENGTH_SHORT).show()
            }
            synchronized(requestCount) {
                requestCount.backing.value!!.run {
                    requestCount.backing.value = minus(requestId)
                }
            }
        }

        // The body can be null even with an accepted status, so callers check it themselves.
        return statusCode to body
    }

    protected var noInternetDialog: AlertDialog? = null
    fun complain() {
        crashlytics.log("L/" + log_tag + ":complain()")
        // The first call builds and shows the dialog, and later calls show the same instance
        // again.
        if (noInternetDialog != null) {
            noInternetDialog!!.show()
        } else {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage("Internet is needed")
            noInternetDialog = builder.show()
        }
    }

}
