// Stand-in for the Anko library (not served by any registry): only the members this app calls,
// building real Android views.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    companion object {
        fun <T> create(ctx: Context, owner: T): AnkoContext<T> = AnkoContextImpl(ctx, owner)
    }
}

private class AnkoContextImpl<T>(override val ctx: Context, override val owner: T) : AnkoContext<T> {
    private var root: View? = null

    override val view: View
        get() = root ?: throw IllegalStateException("No view was added to this AnkoContext")

    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        if (root != null) throw IllegalStateException("AnkoContext already holds a view")
        if (params != null) view.layoutParams = params
        root = view
    }

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) {
        throw UnsupportedOperationException()
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException()
    }
}

// Adds a freshly built view to its manager: ViewGroups get default layout params.
internal fun ViewManager.addChild(view: View) {
    when (this) {
        is ViewGroup -> addView(view)
        is AnkoContext<*> -> addView(view, null)
        else -> throw IllegalArgumentException("$this is not a supported ViewManager")
    }
}

class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: RelativeLayout.LayoutParams.() -> Unit = {}
    ): T {
        this.layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        this.layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

fun Context.relativeLayout(init: _RelativeLayout.() -> Unit = {}): _RelativeLayout =
    _RelativeLayout(this).apply(init)

fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): _RelativeLayout =
    ankoView({ _RelativeLayout(it) }, theme = 0, init = init)

fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): _LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, theme = 0, init = init)

fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): _LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.HORIZONTAL } }, theme = 0, init = init)

fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView =
    ankoView({ ImageView(it) }, theme = 0, init = init)

fun ViewManager.imageButton(init: ImageButton.() -> Unit = {}): ImageButton =
    ankoView({ ImageButton(it) }, theme = 0, init = init)

fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView =
    ankoView({ TextView(it) }, theme = 0, init = init)

fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar =
    ankoView({ ProgressBar(it) }, theme = 0, init = init)

fun ViewManager.view(init: View.() -> Unit = {}): View =
    ankoView({ View(it) }, theme = 0, init = init)

fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)

fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)

fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)

fun RelativeLayout.LayoutParams.alignParentTop() = addRule(RelativeLayout.ALIGN_PARENT_TOP)

fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

fun RelativeLayout.LayoutParams.alignParentBottom() = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

fun RelativeLayout.LayoutParams.above(view: View) {
    // An unset id gets a generated one here, whereas Anko throws for a view with no id.
    if (view.id == View.NO_ID) view.id = View.generateViewId()
    addRule(RelativeLayout.ABOVE, view.id)
}

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

private fun writeOnly(): Nothing = throw UnsupportedOperationException("write-only")

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

var View.backgroundColorResource: Int
    get() = writeOnly()
    set(value) = setBackgroundColor(context.getColor(value))

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.textColorResource: Int
    get() = writeOnly()
    set(value) = setTextColor(context.getColor(value))

var TextView.textResource: Int
    get() = writeOnly()
    set(value) = setText(value)

var ImageView.imageResource: Int
    get() = writeOnly()
    set(value) = setImageResource(value)

fun <T : View> T.applyRecursively(f: (View) -> Unit): T {
    fun visit(view: View) {
        f(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
    }
    visit(this)
    return this
}

fun Context.browse(url: String, newTask: Boolean = false): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var title: CharSequence
    var titleResource: Int
    var message: CharSequence
    var messageResource: Int

    fun customView(dsl: ViewManager.() -> Unit)
    fun positiveButton(buttonText: String, onClicked: (dialog: D) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: D) -> Unit)
    fun show(): D
}

private class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<DialogInterface> {
    private val builder = AlertDialog.Builder(ctx)

    override var title: CharSequence
        get() = writeOnly()
        set(value) { builder.setTitle(value) }

    override var titleResource: Int
        get() = writeOnly()
        set(value) { builder.setTitle(value) }

    override var message: CharSequence
        get() = writeOnly()
        set(value) { builder.setMessage(value) }

    override var messageResource: Int
        get() = writeOnly()
        set(value) { builder.setMessage(value) }

    override fun customView(dsl: ViewManager.() -> Unit) {
        val ui = AnkoContext.create(ctx, ctx)
        ui.dsl()
        builder.setView(ui.view)
    }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): DialogInterface = builder.show()
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply(init)
