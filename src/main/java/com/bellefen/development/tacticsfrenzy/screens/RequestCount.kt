/*
 * Callers add and remove request ids in backing. count follows the size of the set, so an id added
 * twice counts once.
 */
package com.bellefen.development.tacticsfrenzy.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

/**
 * The ids of the backend requests in flight, and their count.
 */
class RequestCount : ViewModel() {
    val backing = MutableLiveData<Set<String>>(emptySet())
    val count: LiveData<Int> = Transformations.map(backing) { it.size }
}
