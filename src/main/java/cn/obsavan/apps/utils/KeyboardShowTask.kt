package cn.obsavan.apps.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Shows the soft keyboard for editText, once its window is up. */
internal class KeyboardShowTask(private val editText: EditText) : Runnable {
    override fun run() {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
