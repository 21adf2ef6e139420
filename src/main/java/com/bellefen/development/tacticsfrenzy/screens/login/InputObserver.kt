/*
 * Applies each InputValidation it receives to an EditText: it syncs the field's text, shows or
 * hides the field, and tints its background. The tint is soft grey, red or green, chosen from the
 * validation result and, for NotAvailable, from the field's config.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

import android.view.View
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bellefen.development.tacticsfrenzy.R

class InputObserver(private val editText: EditText, private val editTextConfig: EditTextConfig,  private val softGrey: Int,
private val onTextChange: (String) -> Unit, liveData: LiveData<InputValidation>, private val owner: LifecycleOwner): Observer<InputValidation> {

    override fun onChanged(validation: InputValidation) {
        val newValue = validation.value
        // The text is compared before setText because setText resets the cursor and fires the
        // field's text watchers again.
        if(newValue != editText.editableText.toString()) {
            editText.setText(newValue)
        }
        editText.visibility = if(validation.visible) View.VISIBLE else View.INVISIBLE
        val green = Utils.getColor(editText, R.color.green)
        val red = Utils.getColor(editText, R.color.red)
        // A hidden field is always soft grey whatever its result; for example, a NickName field
        // with NotAvailable is red while visible but grey while invisible.
        val colorTint = if(validation.visible) {
            // Tint is chosen per ValidationResult entry
            when(validation.validationResult) {
                ValidationResult.Empty -> softGrey
                ValidationResult.InvalidFormat -> red
                ValidationResult.ValidFormat, ValidationResult.Available -> green
                // NotAvailable is red for the NickName field and green for every other field.
                ValidationResult.NotAvailable -> if(editTextConfig == EditTextConfig.NickName) red else green
            }
        } else {
            softGrey
        }
        editText.background.setTint(colorTint)
    }
}
