/*
 * Passes the first value through at once by running the runnable, then debounces later changes so
 * the runnable runs once, duration ms after the latest change.
 */
package com.bellefen.development.tacticsfrenzy.utils

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class DebounceObserver<T>(
    private val handler: Handler,
    private val runnable: Runnable,
    source: LiveData<T>,
    private val duration: Long
) : Observer<T> {
    private var hasValue = false

        override fun onChanged(t: T) {
            if (hasValue) {
                // Cancels the pending run before scheduling a new one.
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, duration)
            } else {
                hasValue = true
                runnable.run()
            }
        }
}
