/*
 * A navigation button whose click goes to ClickDispatcher with code 19 and whose long press goes
 * to BtnLongClickListener. setTint records the color and applies it to btnView, either directly
 * when it is an ImageView or to its icon and name children.
 */
package cn.obsavan.theme.mfp.nav

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.list.ClickDispatcher
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageEvent
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils

class MfpNavBtn(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {
    companion object
    {
        const val DEFAULT = 0
    }

    var btnView: View? = null

    var type = DEFAULT
    var longType = DEFAULT

    var eventItem: PageEvent? = null

    var textColorInt = 0

    init {
        setOnClickListener(ClickDispatcher(this, 19))
        setOnLongClickListener(BtnLongClickListener(this))

        // btnView is still null here, so this call only records textColorInt and then returns
        // early.
        setTint(App.getColor(R.color.navBtnColor))
    }


    fun setTint(colorInt : Int)
    {
        textColorInt = colorInt
        when(val v = btnView){
            is ImageView-> ViewUtils.setTint(v, colorInt)
            else->{
                // stop if the button layout has no icon view
                v?.findViewById<ImageView?>(R.id.icon)?.let { ViewUtils.setTint(it, colorInt) } ?: return
                // This line runs only after an icon child was found and tinted.
                btnView?.findViewById<TextView?>(R.id.name)?.setTextColor(colorInt)
            }
        }
    }

}
