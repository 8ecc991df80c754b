/*
 * Shifts shiftedView during the IME animation so that the bottom of anchorView stays at least
 * offset pixels above the keyboard's top edge. It does this by setting translationY, or bottom
 * padding when usePadding is set. onStart records the animation, whether the IME is visible,
 * whether the edit view has focus and the anchor's bottom in window coordinates. onProgress then
 * recomputes the shift on each frame from those values, and onEnd sends 0 to the callback. All of
 * this state lives in Ref holders passed in by the creator, so it outlasts a single callback, and
 * onProgress does nothing until onStart has stored an animation.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.jvm.internal.Ref

/*
 * The animation callback for managing the translation/padding of the moved view
 * during IME animation.
 * 该动画callback在IME动画时调整和管理定义的view的位移或者内边距。
 */
internal class SoftInputAnimationCallback(
    private val anchorView: View?,
    private val shiftedView: View?,
    private val editFocusedRef: Ref.BooleanRef,
    private val window: Window,
    private val animationRef: Ref.ObjectRef<WindowInsetsAnimationCompat?>,
    private val shownRef: Ref.BooleanRef,
    private val editText: View?,
    private val focusedBottomRef: Ref.IntRef,
    private val callback: ((Float) -> Unit)?,
    private val offset: Int,
    private val usePadding: Boolean,
    private val translationRef: Ref.FloatRef
) :
    WindowInsetsAnimationCompat.Callback(1) {

    override fun onProgress(insets: WindowInsetsCompat, runningAnimations: MutableList<WindowInsetsAnimationCompat>): WindowInsetsCompat {
        animationRef.element?.let { animation ->
            if (anchorView != null
                && shiftedView != null && shownRef.element
            ) {
                // type 8 is the IME
                val imeInsetsBottom = insets.getInsets(8).bottom
                // The keyboard's top edge in decor coordinates, for example a decor bottom of 2000
                // and an IME inset of 800 give 1200.
                val ime = window.getDecorView().bottom - imeInsetsBottom
                if (editFocusedRef.element
                    && ime < focusedBottomRef.element
                ) {
                    // keyboard animating
                    val translation = (ime - focusedBottomRef.element - offset).toFloat()
                    if (usePadding) {
                        shiftedView.setPadding(0, 0, 0, -translation.toInt())
                        translationRef.element = -translation
                    } else {
                        shiftedView.setTranslationY(translation)
                        translationRef.element = translation
                    }
                    callback?.invoke(translationRef.element)
                    return insets
                }
                if (!editFocusedRef.element) {
                    // When the IME was not visible at start, this eases the stored shift back out:
                    // with a stored -320 and a fraction of 0.2 it gives -96. From a fraction of
                    // 0.5 the value reaches 0 and then crosses it, and the min or max below holds
                    // it at 0.
                    val translation: Float = translationRef.element - (animation.getInterpolatedFraction() + 0.5f) * translationRef.element
                    if (usePadding) {
                        shiftedView.setPadding(0, 0, 0, Math.max(translation, 0F).toInt())
                    } else {
                        shiftedView.setTranslationY(Math.min(translation, 0F))
                    }
                }
            }
        }
        return insets
    }

    override fun onStart(animation: WindowInsetsAnimationCompat, bounds: WindowInsetsAnimationCompat.BoundsCompat): WindowInsetsAnimationCompat.BoundsCompat {
        if (anchorView != null && shiftedView != null) {
            editFocusedRef.element =
                ViewCompat.getRootWindowInsets(window.getDecorView())?.isVisible(8) ?: false
            // Storing the animation is what turns on onProgress.
            animationRef.element = animation
            if (editFocusedRef.element) {
                // keyboard appearing, remember whether the edit text has focus
                shownRef.element = editText == null || editText.hasFocus()
            }
            if (editFocusedRef.element) {
                val arr = IntArray(2)
                anchorView.getLocationInWindow(arr)
                // The anchor's bottom edge in window coordinates, used as the limit the keyboard
                // top is compared with.
                focusedBottomRef.element = arr[1] + anchorView.height
            }
        }
        return bounds
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        if (shownRef.element) {
            callback?.invoke(0F)
        }
    }

}
