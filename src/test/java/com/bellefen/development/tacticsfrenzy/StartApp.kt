/*
 * Launches the app and prints the shown text views twice: once right after start, and again once
 * the top screen is no longer the splash.
 */
package com.bellefen.development.tacticsfrenzy

import android.widget.TextView
import com.bellefen.development.tacticsfrenzy.screens.splash.SplashFragment
import org.junit.Test

/**
 * The README's start command: the app from its manifest under Robolectric, against the backend
 * stand-in, printing what each screen shows.
 */
class StartApp : AppTest() {
    /**
     * Each line is labelled with the top screen's log_tag, or main site when top() gives null, and
     * an empty text prints its hint instead.
     */
    private fun printScreen() = println(
        "== ${top()?.log_tag ?: "main site"}: " + all(activity.window.decorView)
            .filter { it.isShown && it is TextView }
            .map { (it as TextView).text.ifEmpty { it.hint } }
    )

    @Test
    fun run() {
        start()
        printScreen()
        waitFor("the splash to route") { top() !is SplashFragment }
        idle(500)
        printScreen()
    }
}
