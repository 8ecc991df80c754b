package cn.obsavan.toolutils

import android.content.res.Resources
import android.view.View

object ViewUtils {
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
}
