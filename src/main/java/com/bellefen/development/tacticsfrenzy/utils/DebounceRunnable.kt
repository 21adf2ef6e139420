package com.bellefen.development.tacticsfrenzy.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class DebounceRunnable<T>(
    private val mld: MediatorLiveData<T>,
    private val source: LiveData<T>
) : Runnable {

    override fun run() {
        // Skips an unchanged value so observers of mld are not notified again.
        if (mld.value != source.value) {
            mld.value = source.value
        }
    }
}
