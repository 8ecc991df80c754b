package cn.obsavan.toolutils.view.setup

import android.text.Editable
import android.text.TextWatcher

/**
 * Hands every change of an input row's text to onText, as a plain string.
 */
class TextInputWatcher(private val onText: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        onText(s?.toString() ?: "")
    }
}
