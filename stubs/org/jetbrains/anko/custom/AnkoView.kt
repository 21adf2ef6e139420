// Stand-in for the Anko library (not served by any registry): only the members this app calls,
// building real Android views.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.addChild

fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val base = when (this) {
        is ViewGroup -> context
        is AnkoContext<*> -> ctx
        else -> throw IllegalArgumentException("$this is not a supported ViewManager")
    }
    val themed = if (theme == 0) base else ContextThemeWrapper(base, theme)
    val view = factory(themed)
    view.init()
    addChild(view)
    return view
}
