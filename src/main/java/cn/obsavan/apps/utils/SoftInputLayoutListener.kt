/*
 * Reacts to each global layout by reading the IME insets and shifting shiftedView so that
 * anchorView clears the keyboard. shownRef holds the keyboard visibility seen last time, so the
 * shift is applied once on a hidden-to-shown change and reset once on a shown-to-hidden change.
 * Layouts without root insets leave everything unchanged.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.core.view.ViewCompat
import kotlin.jvm.internal.Ref

internal class SoftInputLayoutListener(
    private val anchorView: View?,
    private val shiftedView: View?,
    private val window: Window,
    private val offset: Int,
    private val editFocusedRef: Ref.BooleanRef,
    private val editText: View?,
    private val shownRef: Ref.BooleanRef,
    private val listener: ((Float) -> Unit)?
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // This stays 0 when either view is null, so the translation then depends only on the
        // decor, inset and offset values.
        var focusedBottom = 0
        if (anchorView != null && shiftedView != null) {
            val arr = IntArray(2)
            anchorView.getLocationInWindow(arr)
            focusedBottom = arr[1] + anchorView.height
        }
        val decorViewBottom = window.getDecorView().bottom
        val imeInsets = ViewCompat.getRootWindowInsets(window.getDecorView())
        if (imeInsets != null) {
            // type 8 is the IME
            val imeInsetsBottom = imeInsets.getInsets(8).bottom
            if (imeInsets.isVisible(8)) {
                // keyboard shown
                val translation = (decorViewBottom - focusedBottom - imeInsetsBottom - offset).toFloat()
                // This is refreshed on every layout while the keyboard shows, so the reset on
                // hiding uses the latest focus state.
                editFocusedRef.element = editText == null || editText.hasFocus()
                if (!shownRef.element
                    && editFocusedRef.element
                ) {
                    shiftedView?.setTranslationY(translation)
                    listener?.invoke(translation)
                }
                shownRef.element = true
            } else {
                // keyboard hidden
                if (shownRef.element
                    && editFocusedRef.element
                ) {
                    // the editing view had focus when the keyboard appeared, reset translation
                    shiftedView?.setTranslationY(0F)
                    listener?.invoke(0F)
                }
                shownRef.element = false
            }
        }
    }
}
