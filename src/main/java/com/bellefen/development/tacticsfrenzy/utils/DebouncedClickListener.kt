/*
 * Ignores clicks that arrive within blockingIntervalMS of the last accepted click, and runs the
 * suspend handler for each accepted click in a new coroutine on the given context.
 */
package com.bellefen.development.tacticsfrenzy.utils

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import kotlin.coroutines.CoroutineContext

class DebouncedClickListener(
    private val blockingIntervalMS: Int,
    private val context: CoroutineContext,
    private val handler: suspend CoroutineScope.(View)-> Unit
) : View.OnClickListener {
    /**
     * Starts at the epoch, so the first click passes the interval check.
     */
    private var lastClick = DateTime(0)
    override fun onClick(v: View) {
        val now = DateTime()
        if (now.isAfter(lastClick.plusMillis(blockingIntervalMS)))
        {
            lastClick = now
            GlobalScope.launch(context) {
                handler(v)
            }
        }
    }
}
