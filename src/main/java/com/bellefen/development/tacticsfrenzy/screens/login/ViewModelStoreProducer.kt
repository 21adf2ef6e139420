/*
 * Gets the view model store from whatever the owner producer returns, and throws
 * ClassCastException if that is not a ViewModelStoreOwner.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProducer(private val ownerProducer: () -> Any) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
