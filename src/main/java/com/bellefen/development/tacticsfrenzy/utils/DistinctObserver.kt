/*
 * Copies each source value into target unless areEqual reports it equal to target's current value,
 * which may be null.
 */
package com.bellefen.development.tacticsfrenzy.utils

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class DistinctObserver<T>(
    private val areEqual: (T?, T?) -> Boolean,
    private val target: MediatorLiveData<T>
) : Observer<T> {
    override fun onChanged(t: T?) {
        if (!areEqual(target.value, t)) {
            target.value = t
        }
    }
}
