/*
 * Keeps the login screen's state in one LiveData that starts with empty fields and a random piece
 * icon. From it come per-field LiveData, a debounced copy and the icon's drawable id. The update
 * methods tidy a field and, when given a Context, show a toast if the field fails its format
 * check. nextState lets a caller change the state and read the result in one step.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bellefen.development.tacticsfrenzy.utils.debounce

/**
 * The login screen's state; every change goes through setState.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val mutableState = MutableLiveData(
        PieceType.values().random().let { piece ->
            LoginScreenState("", "", "", IconState(piece, piece.pieceName, 1), emptyMap(), emptyMap())
        }
    )
    val state: LiveData<LoginScreenState> = mutableState
    /**
     * Emits the first state at once, and later ones only after 250 ms with no newer change. For
     * example, five keystrokes 100 ms apart yield one emission 250 ms after the last.
     */
    val stateDebounced = state.debounce(250)

    val emailStateObservable: LiveData<InputValidation> = Transformations.map(state) { it.emailState }
    val passwordStateObservable: LiveData<InputValidation> = Transformations.map(state) { it.passwordState }
    val nameStateObservable: LiveData<InputValidation> = Transformations.map(state) { it.nameState }
    val imageResourceObservable: LiveData<Int> = Transformations.map(state) {
        // The drawable is looked up by name, for example king_1; getIdentifier returns 0 when no
        // drawable has that name.
        application.resources.getIdentifier(it.imageResource.drawableName, "drawable", application.packageName)
    }

    fun setState(stateChange: (LoginScreenState) -> LoginScreenState) {
        // Assigns value directly, so this must run on the main thread. The state is never null
        // because it starts with an initial value.
        mutableState.value = stateChange(mutableState.value!!)
    }

    /** Trims the email; with a context, says so when it is not an email. */
    fun updateEmail(context: Context?) {
        setState { it.copy(email = it.email.trim()) }
        if (context != null && !state.value!!.emailState.validFormat) toast(context, "the email is not valid")
    }

    /** With a context, says so when the shown password is too short. */
    fun updatePassword(context: Context?) {
        val password = state.value!!.passwordState
        if (context != null && password.visible && !password.validFormat) toast(context, "the password needs at least 8 characters")
    }

    /** Trims the name; with a context, says so when the shown name is not valid. */
    fun updateName(context: Context?) {
        setState { it.copy(name = it.name.trim()) }
        val name = state.value!!.nameState
        if (context != null && name.visible && !name.validFormat) toast(context, "the name is not valid")
    }

    /** Applies stateChange, if any, and gives the state to act on. */
    fun nextState(stateChange: ((LoginScreenState) -> LoginScreenState)?): LoginScreenState {
        stateChange?.let { setState(it) }
        return state.value!!
    }

    /** Leaves a known email's login for a new registration: the password and name start empty. */
    fun exchangeLoginInputForRegisterInput() {
        setState { it.copy(password = "", name = "") }
    }

    private fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
