package com.bellefen.development.tacticsfrenzy.utils

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

class DebounceObserver<T>(
    private val hasValue: Ref.BooleanRef,
    private val handler: Handler,
    private val runnable: Runnable,
    source: LiveData<T>,
    private val duration: Long
) : Observer<T> {

        /**
         * The first value runs at once; later ones restart the timer, so runnable fires only after
         * duration ms without changes.
         */
        override fun onChanged(t: T) {
            if (hasValue.element) {
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, duration)
            } else {
                hasValue.element = true
                runnable.run()
            }
        }
}
