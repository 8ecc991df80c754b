/*
 * Builds a horizontal row of tappable text labels. Each label's click reports its child index to
 * onItemClickListener, except while moveView is set. Every touch event dispatched to the row is
 * also offered to dispatchTouchCallback. Each label reads textColor when it is created, so
 * setColors must run before createTextView for new labels to use the new color.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
class JianTagRowView(context: Context?) : LinearLayout(context) {
    var onItemClickListener: ((Int) -> Unit)? = null
    var moveView: Boolean = false
    var dispatchTouchCallback: ((MotionEvent) -> Boolean)? = null
    var textColor: Int
    var callbackDispatchTouch: Boolean = false

    init {
        orientation = HORIZONTAL

        val app = App
        textColor = app.getColor(R.color.name)
        callbackDispatchTouch = true
    }

    fun createTextView(value: String): TextView {
        val textColor = textColor
        val textView = TextView(context)
        textView.text = value
        textView.setTextColor(textColor)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.textSize = 16F
        val p: Int = ViewUtils.dpToPx(10)
        textView.setPadding(p, 0, p, 0)
        // childCount is read before addView, so the first label reports index 0 and the second 1.
        // Indices are fixed in each listener and are not renumbered if children are later removed.
        val index = childCount
        textView.setOnClickListener(
            TagItemClickListener(this, index)
        )
        addView(
            textView,
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        )
        ViewUtils.setRipple(textView)
        return textView
    }

    fun setColors(textColor: Int, backgroundColor: Int, listener: (Int) -> Unit) {
        this.textColor = textColor
        this.setBackgroundColor(backgroundColor)
        this.onItemClickListener = listener
    }

    /**
     * The own flag is reset to true at the start of every dispatch, so the callback runs unless
     * the flag is cleared during super.dispatchTouchEvent. The callback's Boolean result is
     * ignored, and the row returns the result from super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        this.callbackDispatchTouch = true
        val superValue = super.dispatchTouchEvent(ev)
        // Tell every enclosing tag group not to forward this touch event itself
        var p = parent
        while (p is ViewGroup) {
            if (p is JianTagViewGroup) {
                p.callbackDispatchTouch = false
            }
            p = p.parent
        }
        if (callbackDispatchTouch) {
            dispatchTouchCallback?.invoke(ev)
        }
        return superValue
    }
}
