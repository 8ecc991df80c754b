package cn.obsavan.toolutils

import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

object ViewUtils {
    /** dp to px without rounding; zero and negative values pass unchanged, as in dpToPx(Int). */
    @JvmStatic
    fun dpToPx(dp: Float): Float {
        return if (dp > 0) dp * Resources.getSystem().displayMetrics.density else dp
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        // Zero and negative values such as layout constants pass unchanged. Rounds half up: 10 dp
        // at density 2.75 gives 28.
        return if (dp > 0) (dp * Resources.getSystem().displayMetrics.density + 0.5).toInt() else dp
    }

    fun getScreenX(view: View): Float {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[0].toFloat()
    }

    fun getScreenY(view: View): Float {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[1].toFloat()
    }

    fun setTint(view: ImageView, color: Int) {
        view.imageTintList = ColorStateList.valueOf(color)
    }

    fun setTextColor(view: TextView, color: Int) {
        view.setTextColor(color)
    }

    /** A text colour for text views, a tint for images. */
    fun setViewColor(view: View, color: Int) {
        when (view) {
            is TextView -> view.setTextColor(color)
            is ImageView -> setTint(view, color)
        }
    }

    fun setAlpha(view: View, alpha: Float) {
        view.alpha = alpha
    }

    fun <T : View> findView(parent: View, id: Int): T = parent.findViewById(id)

    /** Shows target when it is hidden and hides it otherwise; the button's arrow turns with it. */
    fun toggleView(button: View, target: View) {
        val show = target.visibility != View.VISIBLE
        target.visibility = if (show) View.VISIBLE else View.GONE
        button.rotation = if (show) 0f else -90f
    }

    fun setupHideButton(button: View, target: View) {
        button.setOnClickListener { toggleView(button, target) }
    }

    /** Gives the view the theme's touch ripple as its background. */
    fun setRipple(view: View) {
        val value = TypedValue()
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        view.setBackgroundResource(value.resourceId)
    }
}
