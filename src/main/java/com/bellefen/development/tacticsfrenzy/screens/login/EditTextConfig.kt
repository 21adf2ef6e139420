/*
 * Builds Anko EditText fields configured by an EditTextConfig and ties each one to a LiveData of
 * InputValidation. An InputTextWatcher sends typed text out through onTextChange, and an
 * InputObserver applies each new validation to the field. Both are tied to the given
 * LifecycleOwner.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.text.InputType
import android.view.ViewManager
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.bellefen.development.tacticsfrenzy.R
import org.jetbrains.anko.custom.ankoView

/**
 * The kinds of text input field.
 */
enum class EditTextConfig(val hint: String, val inputType: Int) {
    /**
     * Input types are bit flags combined with or: a text class plus a variation or flag.
     */
    Email("Email", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
    Password("Password", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD),
    NickName("Name", InputType.TYPE_CLASS_TEXT),
    PromoCodeEditTextConfig("Promo code", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
}

/**
 * An input field that shows liveData (text, visibility, tint) and hands each typed text to
 * onTextChange.
 */
fun ViewManager.input(
    owner: LifecycleOwner,
    liveData: LiveData<InputValidation>,
    config: EditTextConfig,
    onTextChange: (String) -> Unit
): EditText = ankoView({ EditText(it) }, theme = 0) {
    hint = config.hint
    inputType = config.inputType
    // Resolved once per field and passed to both the watcher and the observer.
    val softGrey = Utils.getColor(this, R.color.softGrey)
    addTextChangedListener(InputTextWatcher(this, config, softGrey, onTextChange, liveData, owner))
    liveData.observe(owner, InputObserver(this, config, softGrey, onTextChange, liveData, owner))
}
