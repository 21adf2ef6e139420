/*
 * Checks that HtmlFragment survives recreation, that the feedback mail intent is right, and that
 * the LiveData helpers keep their timing and filtering rules. It also checks the tap debounce.
 * Time moves through idle, and for the debounce through real sleeps.
 */
package com.bellefen.development.tacticsfrenzy

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bellefen.development.tacticsfrenzy.screens.html.HtmlFragment
import com.bellefen.development.tacticsfrenzy.utils.Email
import com.bellefen.development.tacticsfrenzy.utils.Merge4LiveData
import com.bellefen.development.tacticsfrenzy.utils.debounce
import com.bellefen.development.tacticsfrenzy.utils.distinctUntilChanged
import com.bellefen.development.tacticsfrenzy.utils.eventOfLiveData
import com.bellefen.development.tacticsfrenzy.utils.filter
import com.bellefen.development.tacticsfrenzy.utils.onClickDebounced
import com.bellefen.development.tacticsfrenzy.utils.withMinimumDelay
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HtmlAndHelpersTest : AppTest() {
    @Test
    fun htmlFragmentShowsItsUrlAlsoWhenRecreated() {
        val url = "https://www.company.example/tactics-frenzy/help"
        start().navigate(HtmlFragment.newInstance(url), false)
        idle(100)
        assertEquals(url, shadowOf(top()!!.view as WebView).lastLoadedUrl)
        // recreate tears down and rebuilds the activity and its fragments, so the rebuilt fragment
        // must still load the same URL.
        controller.recreate()
        idle(100)
        val again = activity.supportFragmentManager.fragments.filterIsInstance<HtmlFragment>().single()
        assertEquals(url, shadowOf(again.view as WebView).lastLoadedUrl)
    }

    @Test
    fun feedbackEmailIsAMailToTheFeedbackAddress() {
        val intent = Email.feedbackEmail().toIntent()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // schemeSpecificPart is decoded, so the subject and body compare with plain spaces.
        val mail = intent.data!!.schemeSpecificPart
        assertEquals("mailto", intent.data!!.scheme)
        assertTrue(mail.startsWith("feedback@app.example?subject=Feedback on Tactics Frenzy Android&body=Hi!"))
        assertTrue(mail.contains("Android version: ${android.os.Build.VERSION.RELEASE}."))
    }

    /**
     * observeForever needs no lifecycle owner and is never removed, so the list records every
     * value delivered for the rest of the test.
     */
    private fun <T> LiveData<T>.seen() = mutableListOf<T>().also { list -> observeForever { list += it } }

    @Test
    fun liveDataHelpersKeepTheirTimingRules() {
        val source = MutableLiveData(1)
        val debounced = source.debounce(300).seen()
        assertEquals(listOf(1), debounced)
        // 1 passes on attach. 2 comes at 0 ms, and 3 at 200 ms restarts the 300 ms wait, so the
        // check at 400 ms sees nothing new. At 600 ms, 3 has been quiet for 400 ms and passes,
        // while 2 never does.
        source.value = 2; idle(200); source.value = 3; idle(200)
        assertEquals("a new value restarts the wait", listOf(1), debounced)
        idle(200)
        assertEquals(listOf(1, 3), debounced)

        val distinct = source.distinctUntilChanged { a, b -> a == b }.seen()
        val even = source.filter { it % 2 == 0 }.seen()
        val first = eventOfLiveData(source).seen()
        // source already holds 3 when these observers attach, so setting 3 again still gives
        // distinct a single 3. filter drops the odd 3, and the event helper keeps only the first
        // value.
        source.value = 3; source.value = 4; source.value = 6
        assertEquals(listOf(3, 4, 6), distinct)
        assertEquals(listOf(4, 6), even)
        assertEquals(listOf(3), first)

        // The delay counts from the given start. Starting now, 6 is held until 1000 ms, so it is
        // absent at 900 and present at 1100. A start five seconds back has already passed, so 6
        // arrives at once.
        val delayed = source.withMinimumDelay(DateTime(), 1000).seen()
        idle(900)
        assertEquals(emptyList<Int>(), delayed)
        idle(200)
        assertEquals(listOf(6), delayed)
        val late = source.withMinimumDelay(DateTime().minusSeconds(5), 1000).seen()
        assertEquals(listOf(6), late)

        val other = MutableLiveData<String>()
        val merged = Merge4LiveData(source, other, MutableLiveData<Int>(), MutableLiveData(true)) { a, b, c, d -> "$a$b$c$d" }.seen()
        other.value = "x"
        // A change in any source recomputes the result, with null for a source that holds no
        // value. Only the last two results are checked, so the number of emissions while the
        // sources attach does not matter.
        assertEquals(listOf("6nullnulltrue", "6xnulltrue"), merged.takeLast(2))

        var taps = 0
        val view = View(RuntimeEnvironment.getApplication()).apply { onClickDebounced { taps++ } }
        view.performClick(); view.performClick(); idle(100)
        assertEquals("a second tap within 500 ms is dropped", 1, taps)
        // A real sleep of 550 ms passes the 500 ms window before the third tap.
        Thread.sleep(550); view.performClick(); idle(100)
        assertEquals(2, taps)
    }
}
