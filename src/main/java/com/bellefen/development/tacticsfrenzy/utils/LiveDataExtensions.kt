/*
 * LiveData operators built on MediatorLiveData. Each returns a new mediator with the receiver as
 * its only source, plus an observer that decides what to pass on. A mediator observes its source
 * only while it is observed itself, so an unobserved result does no work.
 */
package com.bellefen.development.tacticsfrenzy.utils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import org.joda.time.DateTime

/**
 * Passes the first value at once, then the latest value once duration ms have gone by without a
 * new one.
 */
fun <T> LiveData<T>.debounce(duration: Long): LiveData<T> = MediatorLiveData<T>().also { target ->
    val runnable = DebounceRunnable(target, this)
    // The handler is bound to the main looper, so whatever it schedules runs on the main thread.
    target.addSource(this, DebounceObserver(Handler(Looper.getMainLooper()), runnable, this, duration))
}

/** Passes a value only when areEqual says it differs from the last one passed. */
fun <T> LiveData<T>.distinctUntilChanged(areEqual: (T?, T?) -> Boolean): LiveData<T> =
    MediatorLiveData<T>().also { it.addSource(this, DistinctObserver(areEqual, it)) }

/** Passes the values that predicate accepts. */
fun <T> LiveData<T>.filter(predicate: (T) -> Boolean): LiveData<T> =
    MediatorLiveData<T>().also { it.addSource(this, FilterObserver(it, this, predicate)) }

/** Holds back every value until minimumDelay ms after start. */
fun <T> LiveData<T>.withMinimumDelay(start: DateTime, minimumDelay: Int): LiveData<T> =
    MediatorLiveData<T>().also { it.addSource(this, MinimumDelayObserver(it, this, start.plusMillis(minimumDelay))) }

/** Fires once, with the first non-null value of source. */
fun <T> eventOfLiveData(source: LiveData<T>): LiveData<T> =
    MediatorLiveData<T>().also { it.addSource(source, FirstValueObserver(it)) }
