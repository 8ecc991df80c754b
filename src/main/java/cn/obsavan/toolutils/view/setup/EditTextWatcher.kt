/*
 * Keeps the shared counter in step with typed text: after each edit the text is converted with
 * StringUtils.toInt, stored in the counter and reported to the listener together with the edit
 * text.
 */
package cn.obsavan.toolutils.view.setup

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.StringUtils
import kotlin.jvm.internal.Ref

internal class EditTextWatcher(private val counter: Ref.IntRef, private val changeListener: (Int, TextView) -> Unit, private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Only this callback acts, since the other two are empty, so every text change, partial ones
     * included, updates the counter.
     */
    override fun afterTextChanged(editable: Editable?) {
        val value: Int = StringUtils.toInt(editable.toString())
        counter.element = value
        changeListener(value, editText)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
