/*
 * Shows the navigation-bar search box as a card with a title and an ad counter. It is styled from
 * an EON object and refreshed for each page through OnNavUpListener.up. applyAttr sets radius,
 * height, day and night backgrounds, text size, alignment, weight and margins, and it needs the
 * card to sit in a LinearLayout already. up picks the title from the page keyword, name or URL and
 * shows PAGE_AD_SIZE when AppConfigUtils.enLanJieTiShi is on. When the bar colour changes, up
 * picks a card colour off the UI thread and applies it on the UI thread; setBackColor draws colour
 * 0 as R.color.touming.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.jusou.R
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils

class QvNavSearch(context: Context) : CardView(context), OnNavUpListener {

    /**
     * Holds the last card colour applied from up, so an unchanged result skips repainting.
     */
    var curSearchViewBackColor=0
    /**
     * Holds the bar colour from the previous up call; if the new colour is equal, up returns
     * before any recolouring.
     */
    var curBackColor = 0

    /**
     * This background replaces both the day and night colours while AppConfigUtils.navbarAutoColor
     * is on.
     */
    var bgTouming = Color.parseColor("#11ffffff")

    var bgNight = 0
    var bgDay = 0

    lateinit var ttAd: TextView
    lateinit var ttName: TextView

    var displayText2Url = false

    fun applyAttr(obj: EONObj) {

        obj.getInt("圆角")?.let { if(it >= 0) radius = ViewUtils.dpToPx(it).toFloat() }
        // A missing height, or one of zero or less, becomes -1, which layout params treat as
        // MATCH_PARENT. For example, 36 becomes 36 dp in pixels.
        val height = obj.getInt("高度")?.let {if (it <= 0) -1 else ViewUtils.dpToPx(it)} ?: -1

        // 底色字体大小 文本对齐
        bgNight = obj.get("暗色底色").let {
            // Only a non-empty string is parsed; anything else leaves 0, which setBackColor swaps
            // for R.color.touming.
            if(it is String && it.isNotEmpty()){
                ColorUtils.parseColor(it)
            }else{
                0
            }
        }
        bgDay = obj.get("底色").let {
            if(it is String && it.isNotEmpty()){
                ColorUtils.parseColor(it)
            }else{
                0
            }
        }
        // The first colour follows AppData.nightMode; later up calls choose by the bar's
        // brightness instead.
        setBackColor(if(AppData.nightMode) bgNight else bgDay)

        obj.get("字体大小").let { if(it is Int){
            ttName.setTextSize(it.toFloat())
        } }
        obj.get("文本对齐").let { if(it is String) when(it){
            "左" -> ttName.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            "中" -> ttName.gravity = Gravity.CENTER
            "右" -> ttName.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        } }
        // Only the value 地址 makes up show the URL in place of the page name. If the key is absent,
        // the earlier setting stays.
        obj.get("显示内容")?.let { displayText2Url = it=="地址" }

        (layoutParams as LinearLayout.LayoutParams)?.let { lp ->
            lp.width = 0
            lp.height = height
            lp.weight = obj.getFloat("权重")?:(obj.getFloat("z")?:1F)
            lp.leftMargin = ViewUtils.dpToPx(obj.int_("左间距", 0))
            lp.topMargin = ViewUtils.dpToPx(obj.int_("上间距", 0))
            lp.rightMargin = ViewUtils.dpToPx(obj.int_("右间距", 0))
            lp.bottomMargin = ViewUtils.dpToPx(obj.int_("下间距", 0))
        }

        // When a day colour is set, the start and end margins become 5 dp, and Android resolves
        // these in place of the 左间距 and 右间距 values.
        if(bgDay != 0){
            (layoutParams as LinearLayout.LayoutParams).let { lp ->
                val wd = ViewUtils.dpToPx(5)
                lp.marginStart = wd
                lp.marginEnd = wd
            }
        }

        (layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL

    }

    init {
        // The view is inflated without a parent and added afterwards, so ttAd and ttName exist
        // before any applyAttr or up call.
        val view = View.inflate(context, R.layout.kz_mk_nav_v_so, null)
        ttAd = view.findViewById(R.id.ttAd)
        ttName = view.findViewById(R.id.ttName)
        addView(view)

        cardElevation = 0F
        ttAd.visibility = GONE
        ttName.setTextColor(App.getColor(if(AppData.nightMode) R.color.navBtnColorNight else R.color.navBtnColorDay))
        ttName.text = App.getStringRes(R.string.主页)
    }

    override fun up(lp: Page, backColor: Int, textColor: Int) {
        // The keyword wins over the name, and the name wins over the URL. When 显示内容 is 地址, a named
        // page shows its URL instead, and a page with no URL shows m.
        val str = when {
            !StringUtils.isEmpty(lp.PAGE_KEYWORD) -> lp.PAGE_KEYWORD
            !StringUtils.isEmpty(lp.PAGE_NAME) -> if(displayText2Url) lp.PAGE_URL else lp.PAGE_NAME
            else -> lp.PAGE_URL ?: "m"
        }
        ttName.text = str
        if(AppConfigUtils.enLanJieTiShi && lp.PAGE_AD_SIZE!=0){
            ttAd.text = lp.PAGE_AD_SIZE.toString()
            ttAd.visibility = VISIBLE
        }else{
            ttAd.visibility = GONE
        }
        // The title and the ad label are refreshed on every call, but the colours only when the
        // bar colour changed.
        if(curBackColor == backColor) return
        ttName.setTextColor(textColor)
        curBackColor= backColor
        // The colour is chosen on App's fixed thread: the auto colour first, then the day colour
        // for a light bar and the night colour for a dark one. It is then applied through runOnUi,
        // where curSearchViewBackColor filters out repeats.
        App.runOnFixedThread {
            val color = when {
                AppConfigUtils.navbarAutoColor -> bgTouming
                ColorUtils.isLight(backColor) -> bgDay
                else -> bgNight
            }
            App.runOnUi {
                if(curSearchViewBackColor != color) {
                    curSearchViewBackColor = color
                    setBackColor(color)
                }
            }
        }
    }

    fun setBackColor(color: Int) {
        setCardBackgroundColor(when(color){
            0 -> App.getColor(R.color.touming)
            else -> color
        })
    }

}
