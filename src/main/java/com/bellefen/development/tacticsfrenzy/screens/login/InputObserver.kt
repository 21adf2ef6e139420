package com.bellefen.development.tacticsfrenzy.screens.login

import android.view.View
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bellefen.development.tacticsfrenzy.R
import kotlin.NoWhenBranchMatchedException

class InputObserver(private val editText: EditText, private val editTextConfig: EditTextConfig,  private val softGrey: Int,
private val onTextChange: (String) -> Unit, liveData: LiveData<InputValidation>, private val owner: LifecycleOwner): Observer<InputValidation> {

    override fun onChanged(liveData: InputValidation) {
        val newValue = liveData.value
        // Skipping setText when the text already matches keeps the text watcher from firing again.
        if(newValue != editText.editableText.toString()) {
            editText.setText(newValue)
        }
        // INVISIBLE keeps the field's layout space, unlike GONE.
        editText.visibility = if(liveData.visible) View.VISIBLE else View.INVISIBLE
        val green = Utils.getColor(editText, R.color.green)
        val red = Utils.getColor(editText, R.color.red)
        val colorTint = if(liveData.visible) {
            // Tint is chosen per ValidationResult entry, by declaration order
            when(liveData.validationResult.ordinal) {
                0 -> softGrey
                1 -> red
                2, 3 -> green
                // Entry 4 is red for the NickName field and green for every other field;
                // reordering ValidationResult changes every tint.
                4 -> if(editTextConfig == EditTextConfig.NickName) red else green
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            // Hidden fields are always soft grey, whatever their result.
            softGrey
        }
        editText.background.setTint(colorTint)
    }
}
