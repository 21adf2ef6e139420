/*
 * Forwards a source value into target only when filter returns true; rejected values leave
 * target's current value unchanged.
 */
package com.bellefen.development.tacticsfrenzy.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class FilterObserver<T>(
    private val target: MediatorLiveData<T>,
    source: LiveData<T>,
    private val filter: (T) -> Boolean
) : Observer<T> {

    override fun onChanged(t: T) {
        if (filter(t)) {
            target.value = t
        }
    }
}
