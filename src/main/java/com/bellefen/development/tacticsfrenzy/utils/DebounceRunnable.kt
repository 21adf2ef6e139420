package com.bellefen.development.tacticsfrenzy.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class DebounceRunnable<T>(
    private val target: MediatorLiveData<T>,
    private val source: LiveData<T>
) : Runnable {

    override fun run() {
        // Skips an unchanged value so observers of target are not notified again.
        if (target.value != source.value) {
            target.value = source.value
        }
    }
}
