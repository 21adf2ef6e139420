/*
 * Checks that the runtime's application is TacticsFrenzy and that, once started, the top screen is
 * a SplashFragment whose view is shown.
 */
package com.bellefen.development.tacticsfrenzy

import com.bellefen.development.tacticsfrenzy.screens.splash.SplashFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StartTest : AppTest() {
    @Test
    fun mainActivityStartsFromTheApplicationWithTheSplashShowing() {
        assertTrue(RuntimeEnvironment.getApplication() is TacticsFrenzy)
        start()
        assertTrue(top() is SplashFragment)
        assertTrue(top()!!.view!!.isShown)
    }
}
