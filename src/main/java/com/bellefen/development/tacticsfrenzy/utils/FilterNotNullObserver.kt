/*
 * Forwards each non-null source value into target and drops nulls, so target keeps its last value.
 */
package com.bellefen.development.tacticsfrenzy.utils

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class FilterNotNullObserver<T>(private val target: MediatorLiveData<T>) : Observer<T> {
    override fun onChanged(t: T) {
        if (t != null) {
            target.value = t
        }
    }

}
