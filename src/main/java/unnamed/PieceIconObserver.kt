/*
 * Maps a nullable IconState onto an ImageView, with the constructor id choosing the binding. Id 0
 * shows the view only while the state is null. Id 1 shows, activates and fills it only while the
 * state is non-null. Any other id throws on the first change.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bellefen.development.tacticsfrenzy.screens.login.IconState

// id selects which binding of the icon state to the image view is applied
class PieceIconObserver<T>(private val id: Int, private val view: ImageView) : Observer<T> {
    override fun onChanged(value: T) {
        when (id) {
            0 -> {
                value as IconState?
                view.visibility = if (value == null) View.VISIBLE else View.INVISIBLE
            }
            1 -> {
                value as IconState?
                view.isActivated = value != null
                view.visibility = if (value != null) View.VISIBLE else View.INVISIBLE
                if (value != null) {
                    // Resolves a drawable by name, so pieceName "knight" with number 2 looks up
                    // "knight_2". If no such drawable exists, getIdentifier returns 0.
                    val resId = view.context.resources.getIdentifier("${value.pieceName}_${value.number}", "drawable", view.context.packageName)
                    view.setImageResource(resId)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
