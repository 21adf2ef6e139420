/*
 * Copies a value into target only while target is null, so the first non-null value sticks.
 */
package com.bellefen.development.tacticsfrenzy.utils

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class FirstValueObserver<T>(
    private val target: MediatorLiveData<T>
) : Observer<T> {

    override fun onChanged(t: T) {
        if (target.value == null) {
            target.value = t
        }
    }
}
