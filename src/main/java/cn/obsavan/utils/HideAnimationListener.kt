/*
 * Adapts an optional end callback to Android's animation listener; the aliases let show and
 * top-bar animations use the same class under their own names.
 */
package cn.obsavan.utils

import android.view.animation.Animation

/** Runs onEnd when a bar's show or hide animation ends. */
class HideAnimationListener(private val onEnd: (() -> Unit)?) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        // With a null onEnd, nothing runs.
        onEnd?.invoke()
    }
}

typealias ShowAnimationListener = HideAnimationListener
typealias TopHideAnimationListener = HideAnimationListener
typealias TopShowAnimationListener = HideAnimationListener
