/*
 * Pushes each LoginScreenState change onto a RoundedButton, with the constructor id choosing the
 * binding. Id 0 drives visibility and alpha, and id 1 drives the enabled flag. Any other id throws
 * on the first change.
 */
package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.bellefen.development.tacticsfrenzy.screens.login.LoginFlow
import com.bellefen.development.tacticsfrenzy.screens.login.LoginScreenState
import com.bellefen.development.tacticsfrenzy.utils.RoundedButton

// id selects which binding of the login state to the button is applied
class LoginButtonObserver<T>(private val id: Int, private val button: RoundedButton) : Observer<T> {
    override fun onChanged(value: T) {
        when (id) {
            0 -> {
                // The cast throws ClassCastException if the observed value is not a
                // LoginScreenState.
                value as LoginScreenState
                button.visibility = if (!value.emailState.validFormat) View.INVISIBLE else View.VISIBLE
                // The button stays visible but is drawn at half opacity until the flow reaches
                // READY.
                button.alpha = if (value.loginFlow == LoginFlow.READY) 1f else .5f
            }
            1 -> {
                value as LoginScreenState
                button.isEnabled = value.loginFlow == LoginFlow.READY
            }
            else -> throw NullPointerException()
        }
    }
}
