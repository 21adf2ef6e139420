/*
 * Holds back each value from mediator until the target time is reached; a value that arrives at or
 * after that time is set at once.
 */
package com.bellefen.development.tacticsfrenzy.utils

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import org.joda.time.DateTime

class MinimumDelayObserver<T>(
    private val mediator: MediatorLiveData<T>,
    source: LiveData<T>,
    private val target: DateTime
) : Observer<T> {

    override fun onChanged(t: T) {
        val now = DateTime()
        val delay = target.millis - now.millis
        if (delay >= 0) {
            // Handler() binds to the calling thread's looper.
            Handler().postDelayed({ mediator.value = t }, delay)
        } else mediator.value = t
    }
}
