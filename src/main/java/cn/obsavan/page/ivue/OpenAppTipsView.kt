/*
 * An overlay inflated from widget_tips_openapp that counts down on its cancel button through a
 * HandlerTimer. Each count updates the label, and finish hides the overlay and calls
 * nListener.close(). Listener also declares onClick, for click reports carrying a type and a
 * checked flag.
 */
package cn.obsavan.page.ivue

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.HandlerTimer
import android.widget.TextView

class OpenAppTipsView : FrameLayout {

    var mTimer: HandlerTimer

    var nListener: Listener?=null
    /**
     * The button is looked up again on every access.
     */
    private val buttonCancel: TextView get() = findViewById(R.id.buttonCancel)
    interface Listener{
        fun onClick(type:Int,isCheck:Boolean)
        fun close()
    }

    @SuppressLint("SetTextI18n")
    constructor(context: Context?) : super(context!!) {
        inflate(getContext(), R.layout.widget_tips_openapp, this)

        // Being clickable, the overlay takes touches that would otherwise reach the views under
        // it.
        isClickable = true
        mTimer = HandlerTimer().also {
            it.listener = object :HandlerTimer.TimerListener{
                override fun count(n: Int) {
                    // The label shows 8 minus the count, so n = 3 displays "取消（5）".
                    buttonCancel!!.text = "取消（${(8 - n).toString()}）"
                }

                override fun finish() {
                    visibility = View.GONE
                    nListener?.close()
                }

            }
        }
    }


}
