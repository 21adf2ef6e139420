/*
 * Returns the given fragment, typed as Any, on each call.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import androidx.fragment.app.Fragment

private class FragmentOwnerProducer(private val fragment: Fragment) : () -> Any {
    override fun invoke(): Any = fragment
}
