/*
 * Animator listener whose end callback only defers to the base adapter and adds nothing.
 */
package cn.obsavan.theme.mfp.nav

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimatorEndListener : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)

    }
}
