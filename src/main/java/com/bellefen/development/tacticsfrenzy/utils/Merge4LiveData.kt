/*
 * A MediatorLiveData whose value mapper recomputes whenever any of four sources changes, combining
 * the new value with the other sources' current values, which are null until those sources emit.
 */
package com.bellefen.development.tacticsfrenzy.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class Merge4LiveData<A, B, C, D, E>(
    first: LiveData<A>,
    second: LiveData<B>,
    third: LiveData<C>,
    fourth: LiveData<D>,
    mapper: (A?, B?, C?, D?) -> E
) : MediatorLiveData<E>() {

    init {
        addSource(first) { value = mapper.invoke(it, second.value, third.value, fourth.value) }
        addSource(second) { value = mapper.invoke(first.value, it, third.value, fourth.value) }
        addSource(third) { value = mapper.invoke(first.value, second.value, it, fourth.value) }
        addSource(fourth) { value = mapper.invoke(first.value, second.value, third.value, it) }
    }
}
