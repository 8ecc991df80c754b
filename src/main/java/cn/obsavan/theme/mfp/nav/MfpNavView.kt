/*
 * Bottom navigation bar with four configurable buttons, a title label, a divider and an ad-block
 * count badge. set stores the MfpNavConfig, and bindPage reads it, so buttons only change on a
 * bindPage call made after set. bindPage restyles the bar from the page's bottom colour through
 * setBackColor and fills the label and badge at once. Button contents are rebuilt separately.
 * Touches on the label drive the MfpNav2View gesture menu through NavTouchListener, while tap and
 * long press on the label refresh the current page or open configs.f0.
 */
package cn.obsavan.theme.mfp.nav

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.HomePage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.ViewUtils

class MfpNavView(context: Context, attributeSet: AttributeSet): FrameLayout(context, attributeSet) {

    /**
     * Holds bt1..bt4 in order, so index i pairs with u(i+1) and f(i+1) in bindPage.
     */
    val mButtonList = mutableListOf<MfpNavBtn>()
    lateinit var mXian: View     //上下分割线
    lateinit var mButtonFrame: View
    lateinit var mSearchFrame: LinearLayout
    lateinit var mName: TextView
    lateinit var mAdSign: TextView
    lateinit var mNav2: MfpNav2View

    /**
     * Stays null until set is called; while null, bindPage leaves the buttons as they are and the
     * label's long press returns false.
     */
    var nConfigs: MfpNavConfig? = null

    init {
        val view = inflate(context, R.layout.mfp_nav, this)
        mXian = view.findViewById(R.id.navXian)
        mButtonFrame = view.findViewById(R.id.buttonFrame)
        mSearchFrame = view.findViewById(R.id.navSearchBox)
        mName = view.findViewById(R.id.navName)
        mAdSign = view.findViewById(R.id.navAdSign)
        // The badge stays hidden until bindPage sees a nonzero ad count with the hint setting on.
        mAdSign.visibility = GONE
        mButtonList.add(view.findViewById(R.id.bt1))
        mButtonList.add(view.findViewById(R.id.bt2))
        mButtonList.add(view.findViewById(R.id.bt3))
        mButtonList.add(view.findViewById(R.id.bt4))
        mName.setOnClickListener { onNavClick(it) }
        mName.setOnLongClickListener(NavLongClickListener(this))
        mAdSign.setOnClickListener { App.withBrowserTab(AdBlockRecordAction) }

        mNav2 = MfpNav2View(context)
        bindTouchListener(mNav2)
    }

    /**
     * Last colour applied; it starts at -999 so that the first call with any other colour styles
     * the bar.
     */
    private var backColor = -999
    /**
     * Transparent-navbar preference wins and uses day tint; light colours use day tint, with
     * opaque white (-1) picking the night search box in night mode; dark colours use night tint
     * and box.
     */
    private fun setBackColor(newColor: Int) {

        if(backColor == newColor) return

        try {
            var c = 0
            if(AppConfigUtils.navbarTransparentPref) {
                c = App.getColor(R.color.navBtnColorDay)
                mSearchFrame.background = context.getDrawable(R.drawable.mfp_nav_searchbox_touming)
            } else if (ColorUtils.isLight(newColor)) {
                if(newColor == -1) {
                    if(AppData.nightMode) {
                        mSearchFrame.background = context.getDrawable(R.drawable.mfp_nav_searchbox_night)
                    }else {
                        mSearchFrame.background = context.getDrawable(R.drawable.mfp_nav_searchbox)
                    }
                } else {
                    mSearchFrame.background = context.getDrawable(R.drawable.mfp_nav_searchbox)
                }
                c = App.getColor(R.color.navBtnColorDay)
            } else {
                c = App.getColor(R.color.navBtnColorNight)
                mSearchFrame.background = context.getDrawable(R.drawable.mfp_nav_searchbox_night)
            }
            mButtonList.forEach{
                it.setTint(c)
            }
            mName.setTextColor(c)
            // Recorded only after all views are styled, so a thrown exception leaves it unchanged
            // and the next call with that colour retries.
            backColor = newColor
            mButtonFrame.setBackgroundColor(newColor)
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindTouchListener(navBar2 : MfpNav2View) {
        // The screen width lets the listener split the screen into tenths, and 13dp is added to
        // each touch y.
        mName.setOnTouchListener(NavTouchListener(context, navBar2,AppData.screenWidth.toFloat(),ViewUtils.dpToPx(13).toFloat()))
    }

    /**
     * Button contents are rebuilt in App.runOnFixedThread and applied inside App.withBrowserTab; label, color,
     * divider and badge are set straight away.
     */
    fun bindPage(page: Page) {
        App.runOnFixedThread {
            // Leaves the buttons untouched when set has not supplied configs yet.
            if(nConfigs == null) return@runOnFixedThread
            // The four kinds are captured here; views are only changed later inside the
            // withBrowserTab callback.
            val lst = ArrayList<BtnState>(4)
            nConfigs!!.u1.apply { lst.add(BtnState(this)) }
            nConfigs!!.u2.apply { lst.add(BtnState(this)) }
            nConfigs!!.u3.apply { lst.add(BtnState(this)) }
            nConfigs!!.u4.apply { lst.add(BtnState(this)) }
            App.withBrowserTab {
                for (i in lst.indices) {
                    val btn = mButtonList[i]
                    // Long-press action per button, from f1 to f4 by index.
                    val flag = when(i) {
                        0 -> nConfigs!!.f1
                        1 -> nConfigs!!.f2
                        2 -> nConfigs!!.f3
                        else -> nConfigs!!.f4
                    }
                    val btnState = lst[i]
                    val btnType = btnState.kind
                    btn.longType = flag
                    // Kind 1 is the tab-count button: a window icon with the number of tabs on it.
                    if(btnType == 1) {
                        btn.type = 1
                        btn.eventItem = null
                        // Reinflates only when the current child is not already the window layout,
                        // so switching from an icon kind rebuilds it once.
                        if(btn.btnView !is FrameLayout) {
                            btn.removeAllViews()
                            btn.btnView = inflate(it.ctx, R.layout.mfp_nav_btn_window, null)
                            btn.addView(btn.btnView)
                        }
                        val bg = btn.btnView!!.findViewById<ImageView>(R.id.icon)
                        val name = btn.btnView!!.findViewById<TextView>(R.id.name)
                        // An unchanged count skips the rest of this iteration, including the tint
                        // step below.
                        if(name.text.toString() == it.getTabCount().toString()) continue
                        val old = Integer.parseInt(name.text.toString())
                        name.text = it.getTabCount().toString()
                        // The label holds the previous count; for example, going from "3" to 4
                        // pops the text from 2x back to 1x over 200 ms, while a drop in count only
                        // changes the text.
                        if(old < it.getTabCount()) {
                            name.scaleX = 2f
                            name.scaleY = 2f
                            name.animate().scaleX(1f).scaleY(1f).setDuration(200)
                                .setListener(AnimatorEndListener()).start()
                        }
                        // More than 9 tabs switches to the chuangkou2 image.
                        bg.setImageResource(if(it.getTabCount() > 9)  R.mipmap.chuangkou2 else R.mipmap.chuangkou)
                    } else {
                        // Skips rebuilding when the kind is unchanged and no eventItem is set;
                        // continue also skips the tint step.
                        if(btnType == btn.type && btn.eventItem == null) continue
                        btn.type = btnType
                        btn.eventItem = null
                        // Replaces any other child with a centred 19dp ImageView.
                        if (btn.btnView !is ImageView) {
                            btn.removeAllViews()
                            btn.btnView = ImageView(btn.context)
                            btn.addView(btn.btnView)
                            btn.btnView!!.layoutParams.apply {
                                this as LayoutParams
                                width = ViewUtils.dpToPx(19)
                                height = ViewUtils.dpToPx(19)
                                gravity = Gravity.CENTER
                                btn.btnView!!.layoutParams = this
                            }
                        }
                        if(StringUtils.isEmpty(null)) {
                            (btn.btnView as ImageView).apply {
                                setImageResource(FunUtils.imgIdOf(btnType))
                            }
                        } else {
                            // 自定义图标：路径为空，直接抛出空指针
                            val iconView = btn.btnView as ImageView
                            val path: String = null!!
                        }
                    }

                    // Zero means no per-button colour, so the tint from setBackColor stays.
                    if (btn.textColorInt != 0) {
                        btn.setTint(btn.textColorInt)
                    }
                }
            }
        }

        // The label prefers keyword, then name, then URL, then "m".
        mName.text = when {
            !StringUtils.isEmpty(page.PAGE_KEYWORD) -> page.PAGE_KEYWORD
            !StringUtils.isEmpty(page.PAGE_NAME) -> page.PAGE_NAME
            else -> page.PAGE_URL ?: "m"
        }

        // Zero means the page gives no bottom colour, so R.color.back is used.
        if(page.PAGE_COLOR_BOTTOM == 0) {
            setBackColor(App.getColor(R.color.back))
        } else {
            setBackColor(page.PAGE_COLOR_BOTTOM)
        }

        // The divider is hidden on the home page and when the transparent navbar preference is on.
        if(page is HomePage || AppConfigUtils.navbarTransparentPref)
            mXian.visibility = GONE
        else
            mXian.visibility = VISIBLE

        // The badge shows the ad count only when enLanJieTiShi is on and the count is nonzero;
        // tapping it opens AdBlockRecordAction.
        if(AppConfigUtils.enLanJieTiShi && page.PAGE_AD_SIZE != 0) {
            mAdSign.text = page.PAGE_AD_SIZE.toString()
            mAdSign.visibility = VISIBLE
        } else {
            mAdSign.visibility = GONE
        }
    }

    /**
     * Only stores and forwards the configs; buttons change on the next bindPage.
     */
    fun set(configs: MfpNavConfig) {
        nConfigs = configs
        mNav2.set(configs)
    }

    companion object {
        /**
         * Tapping the label re-fires onPageChanged for the current page, and does nothing when
         * there is none.
         */
        private fun onNavClick(v: View) {
            App.withBrowserTab {
                it.onPageChanged(it.getCurrentPage() ?: return@withBrowserTab)
            }
        }
    }

    /**
     * Button kind taken from one of u1..u4; 1 selects the tab-count button.
     */
    class BtnState(var kind: Int)
}
