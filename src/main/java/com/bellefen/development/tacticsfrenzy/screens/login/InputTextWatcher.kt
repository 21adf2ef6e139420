/*
 * Forwards each edit of an EditText to onTextChange as a String, so the caller receives the text
 * as typed.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

class InputTextWatcher(private val editText: EditText, config: EditTextConfig, softGrey: Int,
                       private val onTextChange: (String) -> Unit, liveData: LiveData<InputValidation>, private val owner: LifecycleOwner): TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val textInView = editText.editableText.toString()
        val newText = s.toString()
        // The field is rewritten only when the view text differs from s, since an unconditional
        // setText would call this watcher again in an endless loop.
        if(textInView != newText) {
            editText.setText(newText)
        }
        onTextChange(newText)
    }

    override fun afterTextChanged(s: Editable?) {}

}
