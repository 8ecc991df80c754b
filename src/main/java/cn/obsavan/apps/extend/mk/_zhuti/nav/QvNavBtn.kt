/*
 * Shows one navigation-bar button as an icon with a label, configured from an EON object and
 * recoloured through OnNavUpListener.up. applyAttr casts layoutParams to
 * LinearLayout.LayoutParams, so the button must already sit in a LinearLayout. It stores the click
 * and long-press actions and decides whether this is the window-management button, the only kind
 * that shows the label. up tints the icon and, for that button, keeps the label equal to the
 * browser tab count.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav

import cn.obsavan.apps.utils.Widget
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.jusou.R
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
class QvNavBtn(context: Context) : FrameLayout(context), OnNavUpListener {

    class BtnItem{
        var icon = ""
        var clickAction: Any? = null
        var longClickAction: Any? = null
    }

    var item = BtnItem()
    var icImg: ImageView
    var ttName: TextView
    var winBtn = false

    init {
        View.inflate(context, R.layout.kz_mk_nav_v_btn, this)
        ttName = findViewById(R.id.name)
        ttName.visibility = GONE
        icImg = findViewById(R.id.icon)
    }

    fun applyAttr(obj:EONObj, l: (String) -> String) {
        item.clickAction = obj.get("点击")
        item.longClickAction = obj.get("长按")
        item.icon = obj.getStr("图标")?:""

        // Only the exact action string M.窗口管理() marks the window button. A missing action becomes
        // an empty string, which never matches.
        winBtn = EONObj.asString(item.clickAction?:"") == "M.窗口管理()"
        if (winBtn){
            ttName.visibility = VISIBLE
        }else{
            ttName.visibility = GONE
        }

        // A size of zero or less keeps the layout's own icon size. For example, 24 is converted
        // from dp to pixels and set as both width and height.
        obj.getInt("图标大小")?.apply {
            if(this > 0) {
                val size= ViewUtils.dpToPx(this)
                icImg.layoutParams.width = size
                icImg.layoutParams.height = size
                icImg.requestLayout()
            }
        }

        // The icon value passes through l before loading, while item.icon keeps the raw configured
        // string.
        Widget.loadImage(context, icImg, l(item.icon), true)

        (layoutParams as LinearLayout.LayoutParams).let { lp ->
            lp.weight = obj.getFloat("权重")?:(obj.getFloat("z")?:1F)
            lp.leftMargin = ViewUtils.dpToPx(obj.int_("左间距", 0))
            lp.topMargin = ViewUtils.dpToPx(obj.int_("上间距", 0))
            lp.rightMargin = ViewUtils.dpToPx(obj.int_("右间距", 0))
            lp.bottomMargin = ViewUtils.dpToPx(obj.int_("下间距", 0))
        }

    }

    override fun up(lp: Page, backColor: Int, textColor: Int) {
        ttName.setTextColor(textColor)
        ViewUtils.setTint(icImg, textColor)
        if (winBtn){
            App.withBrowserTab {
                // If the label already equals the tab count, the block returns early and skips
                // both the parse and the animation.
                if (ttName.text.toString() == it.getTabCount().toString()){
                    return@withBrowserTab
                }
                // The old label is parsed so the pop runs only when the count grew. For example,
                // going from 3 to 4 scales the text from 2x back to 1x over 200 ms.
                val befTan = ttName.text.toString().toInt()
                ttName.text = it.getTabCount().toString()
                if(befTan < it.getTabCount()){
                    ttName.scaleX = 2f
                    ttName.scaleY = 2f
                    ttName.animate().scaleX(1f).scaleY(1f).setDuration(200).setListener(
                        object : AnimatorListenerAdapter(){
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                            }
                        }
                    ).start()
                }
            }
        }
    }

}
