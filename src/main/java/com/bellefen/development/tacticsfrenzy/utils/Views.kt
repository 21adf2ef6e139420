/*
 * Screen-relative sizing, the splash background, WebView setup and error pages, debounced taps,
 * fragment-guarded UI-thread calls, a support mail with a fallback alert, a toast and a button
 * with growing letter spacing. The functions share no state, and each acts only on the receiver it
 * is called on.
 */
package com.bellefen.development.tacticsfrenzy.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.jetbrains.anko.alert

/** numerator/denominator of the screen's width, in pixels; one Int is dips of a 360-wide screen. */
fun View.wdip(numerator: Int, denominator: Int = 360): Int =
    resources.displayMetrics.widthPixels * numerator / denominator

/** numerator/denominator of the screen's height, in pixels; one Int is dips of a 640-high screen. */
fun View.hdip(numerator: Int, denominator: Int = 640): Int =
    resources.displayMetrics.heightPixels * numerator / denominator

/** The dark background of the splash and login screens. */
fun View.splashGradient(): Drawable =
    GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.rgb(31, 42, 68), Color.rgb(8, 10, 18)))

/** A WebView with JavaScript on, loading url. */
fun Context.htmlView(url: String): WebView = WebView(this).apply {
    @Suppress("SetJavaScriptEnabled")
    settings.javaScriptEnabled = true
    // Without a WebViewClient, a tapped link is handed to another app; the plain client keeps
    // navigation inside this view.
    webViewClient = WebViewClient()
    loadUrl(url)
}

/** Shows an error page instead of the page when it could not be reached at all. */
fun WebView.loadErrorPageIfSeriousError(error: WebResourceError) {
    val serious = setOf(
        WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_TIMEOUT,
        WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, WebViewClient.ERROR_IO
    )
    // Only these connection-level codes replace the content; any other error code leaves the
    // current page as it is.
    if (error.errorCode in serious) {
        // loadData swaps the whole document for a short page that shows the platform's description
        // of the error.
        loadData("<html><body><h3>The page could not be loaded</h3><p>${error.description}</p></body></html>", "text/html", "utf-8")
    }
}

/** Runs the handler on the main thread for a tap, ignoring taps within 500 ms of the last one. */
fun View.onClickDebounced(handler: suspend CoroutineScope.(View) -> Unit) =
    setOnClickListener(DebouncedClickListener(500, Dispatchers.Main, handler))

/** Runs block on the UI thread while the fragment has an activity; does nothing otherwise. */
fun Fragment.runOnUiThreadSafely(block: () -> Unit) {
    // activity is null once the fragment is detached, so nothing is posted then. isAdded is
    // checked again when the block runs, because the fragment can be removed between posting and
    // running.
    activity?.runOnUiThread { if (isAdded) block() }
}

/** Opens a mail to support about a purchase, or says how to reach it when no mail app is there. */
fun View.sendToSupport(skuCode: String, errorCode: String) {
    // The stock feedback mail is copied with two lines added to its body, so support sees the
    // product code and the error code.
    val email = Email.feedbackEmail().run { copy(body = "$body\nTransaction: $skuCode\nError code: $errorCode") }
    val intent = email.toIntent()
    // startActivity throws ActivityNotFoundException when nothing takes the intent, so it is
    // called only when an activity resolves.
    if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    else context.alert(FeedbackEmailFailedAlert).show()
}

/** Shows text over the screen for a while. */
fun Fragment.showOverlay(text: String) {
    Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
}

/** A button whose letters can be spread apart. */
class RoundedButton(context: Context) : Button(context) {
    fun tryAddLetterSpacing() {
        // Each call adds 0.05 em to the current spacing, so calls add up: two calls on a view at 0
        // leave it at 0.1.
        letterSpacing += 0.05f
    }
}
