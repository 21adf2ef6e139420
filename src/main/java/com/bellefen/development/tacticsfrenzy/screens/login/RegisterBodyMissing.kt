/*
 * Handles a register response with no body by logging an error and showing a short generic error
 * toast.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.util.Log
import android.widget.Toast
import com.bellefen.development.tacticsfrenzy.R

class RegisterBodyMissing(private val loginFragment: LoginFragment) : () -> Unit {

    override fun invoke() {
        Log.e("register", "body is null")
        // requireActivity throws if the fragment is no longer attached.
        Toast.makeText(loginFragment.requireActivity(), R.string.an_error_occurred, Toast.LENGTH_SHORT).show()
    }


}
