/*
 * A LiveData of connectivity. While it has observers, a default-network callback posts true or
 * false as networks appear and are lost.
 */
package com.bellefen.development.tacticsfrenzy.managers

import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/**
 * Whether the device has a network, kept up to date while observed.
 */
class Connection(private val connectivityManager: ConnectivityManager) : LiveData<Boolean>() {

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postValue(true)
        override fun onLost(network: Network) = postValue(false)
    }

    @Suppress("DEPRECATION")
    private fun isConnected() = connectivityManager.activeNetworkInfo?.isConnected == true

    override fun onActive() {
        // Sets the value at once from the active network, so a new observer gets an answer before
        // any callback fires.
        value = isConnected()
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
