/*
 * Builds a page shell from an extension's theme settings and animates its bars. createContentView
 * lays out a ConstraintLayout holding a head strip, a hidden bottom anchor, the page frame, a
 * progress bar and a float-button column. It then queues loadConfig, which reads main.eon,
 * attaches optional top and bottom QvNav bars and sets raw layout params. After that it clones
 * everything into constraintSet. onWpChanged, onWpSelected and onReload later edit that one shared
 * constraintSet and reapply it, so they rely on the clone having been taken. updateBarColors
 * recolors the bars for the current page.
 */
package cn.obsavan.theme.content

import cn.obsavan.toolutils.ColorUtils
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isGone
import androidx.core.view.isVisible
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.mk._zhuti.menu.QvMenu
import cn.obsavan.apps.extend.mk._zhuti.nav.QvNav
import cn.obsavan.apps.extend.mk._zhuti.touchNav.NavTouchListener
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.jusou.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.HomePage
import cn.obsavan.page.QmPage
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.fp.FpContentFragment
import cn.obsavan.theme.def.BottomFrameFragment
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.HideAnimationListener
import cn.obsavan.utils.ShowAnimationListener
import cn.obsavan.utils.TopHideAnimationListener
import cn.obsavan.utils.TopShowAnimationListener
import cn.obsavan.utils.UDialog
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import cn.obsavan.toolutils.ViewUtils

/**
 * Views are created in code, so every lateinit field below is set only once createContentView has
 * run; any earlier call to the other overrides would throw.
 */
class TFpContent : FpContentFragment() {

    /**
     * Parsed contents of main.eon; the "主题" section inside it drives every layout choice in
     * loadConfig.
     */
    var eonConfig: EONObj? = null
    /**
     * Created on the first loadConfig only and reused afterwards, so a second load keeps the same
     * task.
     */
    var taskData: ERunManager.ETaskData? = null

    lateinit var mRoot: ConstraintLayout
    lateinit var vHead: View
    lateinit var vBottom: View
    lateinit var mFrame: FrameLayout
    lateinit var mProgress: WebProgress
    var floatBtnLayout: LinearLayout? = null

    /**
     * Both bars stay null when their config key is missing or the loaded module is not a QvNav,
     * which is why each method checks them before use.
     */
    var bottomNav : NavWithBottomDivider? = null
    var topNav : NavWithTopDivider? = null

    /**
     * Read in onWpSelected to keep the top bar hidden while a QmPage or ExtendStudio is current.
     */
    var hideHeaderForLite = false

    /**
     * Cloned from mRoot once the config has loaded; later edits pile up on the same set and each
     * reapply replays all of them.
     */
    var constraintSet = ConstraintSet()

    /**
     * Joined directly with "main.eon" with no separator added, so the directory string decides the
     * final path.
     */
    var basePath = ""
    var mkRuntime: MkSourceData? = null

    // 菜单栏配置
    var menuBarConfig = ""

    // 多窗口配置
    var multiWindowConfig = ""

    companion object {
        const val ZERO = 0
    }

    /**
     * Reads the extension's theme section and adds the optional bars to mRoot. It edits their
     * layout params directly rather than through constraintSet; those edits survive because
     * ConstraintSet.clone reads each child's current params afterwards.
     */
    private fun loadConfig(id: Long) {
        if (taskData == null) {
            taskData = ERunManager.createTask(id)
        }
        basePath = AppData.getExtensionDir(id)

        // A missing or unreadable file gives an empty string, so EONObj is built from empty text
        // instead of failing here.
        val text = FileIOUtils.readFile2String(basePath + "main.eon") ?: ""
        eonConfig = EONObj(text)
        mkRuntime = MkSourceData(
            eonConfig!!,
            taskData!!.loadFile(basePath + "main.eon", SilentE3ErrorListener()),
            EmptyCallback()
        )


        // Without a "主题" section this throws after mkRuntime is built; the caller only prints the
        // stack trace, so no bars or constraints are applied.
        val eon = eonConfig!!.getEONObj("主题") ?: throw Exception("主题配置已失效")

        // 底栏
        val nnnn = eon.getStr("底栏")
        if(nnnn != null){
            val ravThis = QvUtils.loadModuleSafely(ctx, nnnn,mkRuntime!!.data)
            if(ravThis != null){
                if(ravThis is QvNav){
                    bottomNav = NavWithBottomDivider(ctx, ravThis).apply {
                        setId(R.id.fp_nav_bottom)
                    }
                    mRoot.addView(bottomNav, -1, -2)
                    // Counts buttons the module reports; only calls with c from 1 to 15 attach a
                    // button, so the 16th and later are dropped.
                    var c = 0
                    ravThis.inin(true) { navBtn, fab ->
                        c++
                        if (c < 16) {
                            navBtn.onInit()
                            // Resolves ids named fp_float_btn_1 to fp_float_btn_15; getIdentifier
                            // returns 0 when no such resource exists.
                            navBtn.id = ctx.resources.getIdentifier("fp_float_btn_" + c, "id", ctx.packageName)
                            // Each button panel is 180dp tall, sits above the bottom bar and
                            // starts GONE; the touch listener on its fab gets a 13dp value.
                            mRoot.addView(navBtn, -1, ViewUtils.dpToPx(180))

                            val pr = getConstraintParams(navBtn)
                            pr.bottomToTop = bottomNav!!.id

                            navBtn.visibility = View.GONE

                            fab.setOnTouchListener(NavTouchListener(ctx, navBtn, ViewUtils.dpToPx(13).toFloat()))

                            navBtn.bindBtnView(fab)
                        }
                    }
                }
            }
        }

        // The head strip and debugMode stay off unless a top bar actually loads as a QvNav below.
        AppData.debugMode = false
        vHead.isGone = true
        val nn= eon.getStr("顶栏")
        // 顶栏
        if (nn != null) {
            val ravTemp = QvUtils.loadModuleSafely(ctx, nn,mkRuntime!!.data)
            if (ravTemp != null) {

                if(ravTemp is QvNav){
                    AppData.debugMode = true
                    vHead.isGone = false
                    topNav = NavWithTopDivider(ctx,ravTemp).apply {
                        setId(R.id.fp_nav_top)
                    }
                    ravTemp.inin(true) { _, _ -> }
                    mRoot.addView(topNav, -1, -2)
                }

            }
        }else{
            // 无顶栏标题时，内容区域
            getConstraintParams(mFrame).topToTop = 0
        }

        // 进度条位置
        if(eon.getStr("进度条位置") == "底栏"){
            // 将底栏附加给进度条
            if(bottomNav != null){
                // With "底栏" the 2dp progress bar sits just above the bottom bar, or on the parent
                // bottom when there is none; any other value places it under the top bar or at the
                // parent top.
                val r = getConstraintParams(mProgress)
                r.bottomToTop = (bottomNav!!.id)
            }else{
                // 不存在底栏
                getConstraintParams(mProgress).bottomToBottom = 0
            }
        }else{
            if(topNav != null) getConstraintParams(mProgress).topToBottom = topNav!!.id
            else getConstraintParams(mProgress).topToTop = 0
        }

        // 悬浮按钮
        eon.getStr("悬浮按钮")
        // A missing key yields null, which the == true check treats as false.
        hideHeaderForLite = eon.getBoolear("轻站页面不显示顶栏") == true

        // 菜单栏
        menuBarConfig = eon.getStr("菜单栏") ?: ""

        // 多窗口
        multiWindowConfig = eon.getStr("多窗口") ?: ""

        mRoot.postInvalidate()
    }

    /**
     * Returns mRoot at once; the bars and final constraints are added later from the queued task,
     * so the first frame shows only the bare shell.
     */
    override fun createContentView(context: Context): View {

        mRoot = ConstraintLayout(context)
        mRoot.id = R.id.fp_root
        mRoot.setBackgroundColor(App.getColor(R.color.back))

        vHead = View(context)
        vHead.id = R.id.fp_head
        vHead.setBackgroundColor(App.getColor(R.color.back))
        // In full mode the head strip is 1px tall; otherwise it matches the status bar height.
        mRoot.addView(vHead, -1,
                if(AppConfigUtils.enableFullMode) 1 else AppData.statusBarHeight)

        vBottom = View(context)
        vBottom.id = R.id.fp_bottom
        vBottom.isGone = true
        // A 1x1 hidden anchor that the frame's bottom connects to when there is no bottom bar.
        mRoot.addView(vBottom, 1, 1)

        mFrame = FrameLayout(context)
        mFrame.id = R.id.fp_frame
        // Height 0 means match constraints, so the frame's size comes from its top and bottom
        // connections.
        mRoot.addView(mFrame, -1, 0)

        mProgress = WebProgress(context, null)
        mProgress.id = R.id.progress
        mRoot.addView(mProgress, -1, ViewUtils.dpToPx(2))
        mProgress.color = "#4188d2"
        mProgress.setColors("#F03C9DD0", "#FF4188d2")
        mProgress.webProgress = 100

        floatBtnLayout = LinearLayout(context).apply {
            id = R.id.floatBtnFrame
        }
        floatBtnLayout!!.orientation = LinearLayout.VERTICAL
        mRoot.addView(floatBtnLayout)


        // The order matters: loadConfig must add the bar views before clone, or the set would not
        // know their ids and params.
        App.runOnSingleThread {
            App.runWithActivity {
                try{
                    loadConfig(requireArguments().getLong("id"))

                    // 将顶栏置顶
                    mRoot.bringChildToFront(vHead)

                    constraintSet.clone(mRoot)

                    // 设置顶栏
                    constraintSet.connect(vHead.id, 3, mRoot.id, 3)
                    // 设置底栏
                    constraintSet.connect(vBottom.id, 4, mRoot.id, 4)

                    if (topNav != null) {
                        constraintSet.connect(topNav!!.id, 3, vHead.id, 4)
                    }
                    // The frame starts below the top bar when one exists, otherwise below the head
                    // strip.
                    constraintSet.connect(mFrame.id, 3, (topNav?: vHead).id, 4)


                    if (bottomNav != null) {
                        constraintSet.connect(bottomNav!!.id, 4, vBottom.id, 4)
                    }
                    // The frame ends above the bottom bar when one exists, otherwise at the top of
                    // the hidden bottom anchor.
                    constraintSet.connect(mFrame.id, 4, (bottomNav?:vBottom).id, 3)

                    // Each rebuild in this class follows the same steps: write the set into the
                    // children, clear the stored set, then request a layout pass.
                    constraintSet.applyTo(mRoot)
                    mRoot.setConstraintSet(null)
                    mRoot.requestLayout()
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }

        return mRoot
    }

    /**
     * Reapplies the head strip height in case full mode was toggled; it goes through constraintSet
     * so the earlier connections are replayed too.
     */
    override fun onReload() {
        super.onReload()

        val l = vHead.layoutParams
        constraintSet.constrainHeight(vHead.id, if(AppConfigUtils.enableFullMode) 1 else AppData.statusBarHeight)
        constraintSet.applyTo(mRoot)
        mRoot.setConstraintSet(null)
        mRoot.requestLayout()
    }

    /**
     * Hides both bars. The frame is first reconnected to the head strip or bottom anchor so the
     * content grows into the bar's space. The bar then slides out over 300ms, and the callback
     * handed to each listener marks the bar GONE in constraintSet.
     */
    override fun onWpChanged(pos: Int) {
        if (topNav != null) {
            constraintSet.connect(mFrame.id, 3, vHead.id, 4)
            constraintSet.applyTo(mRoot)
            mRoot.setConstraintSet(null)
            mRoot.requestLayout()

            val view: View = topNav!!
            val funAnimEnd: () -> Unit = {
                    constraintSet.setVisibility(topNav!!.id, View.GONE)
                    constraintSet.applyTo(mRoot)
                    mRoot.setConstraintSet(null)
                    mRoot.requestLayout()
            }
            // Skips bars that are already GONE, so repeated calls do not restart the animation.
            if (view.visibility != View.GONE) { //当前显示时执行动画
                // 动画从当前的位置隐藏到顶部
                val animation = TranslateAnimation(0f, 0f, 0f, -view.height.toFloat())
                animation.duration = 300 // 总时间
                animation.fillAfter = true // 停留在结束位置
                animation.setAnimationListener(TopHideAnimationListener(funAnimEnd))
                view.animation = animation
                view.visibility = View.GONE
            }
        }

        if (bottomNav != null) {

            constraintSet.connect(mFrame.id, 4, vBottom.id, 4)
            constraintSet.applyTo(mRoot)
            mRoot.setConstraintSet(null)
            mRoot.requestLayout()

            val view: View = bottomNav!!
            val funAnimEnd: () -> Unit = {
                    constraintSet.setVisibility(bottomNav!!.id, View.GONE)
                    constraintSet.applyTo(mRoot)
                    mRoot.setConstraintSet(null)
                    mRoot.requestLayout()
            }
            if (view.visibility != View.GONE) { //当前显示时执行动画
                // Relative to its own size, 1f slides the bottom bar down by exactly its height.
                val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
                )
                animation.setAnimationListener(HideAnimationListener(funAnimEnd))
                animation.duration = 300
                view.startAnimation(animation)
                view.visibility = View.GONE
            }
        }

    }

    /**
     * The page dispatch is delayed 50ms on the UI thread, after the record update and the page
     * refresh.
     */
    override fun setCurrentPage(page: Page) {
        currentPage = page
        upRecord()
        PageMg.refreshGivenPage(page)
        ThreadUtils.runOnUiThreadDelayed(DispatchRunnable(this, page, 0), 50)
    }

    /**
     * Positions are stored truncated to Int under keys with different letter case. The translation
     * is only written into constraintSet, so it appears at the next reapply done by another
     * method.
     */
    override fun saveFloatPos(x: Float, y: Float) {
        SetupPrefs.putInt("floatbutton_x", x.toInt())
        SetupPrefs.putInt("floatbutton_Y", y.toInt())

        val r = floatBtnLayout!!
        val kR = r.id

        constraintSet.setTranslationX(kR, x)
        constraintSet.setTranslationY(kR, y)

    }

    /**
     * Slides the bars back in over 300ms, from one bar height below or above to 0. The callback
     * reconnects the frame to the bar's edge and marks the bar VISIBLE in constraintSet.
     */
    override fun onWpSelected(pos: Int) {
        if (bottomNav != null ) {
            val view: View = bottomNav!!
            val funAnimEnd: () -> Unit = {
                    val id = mFrame.id
                    constraintSet.connect(id, 4, bottomNav!!.id, 3)
                    constraintSet.setVisibility(bottomNav!!.id, View.VISIBLE)
                    constraintSet.applyTo(mRoot)
                    mRoot.setConstraintSet(null)
                    mRoot.requestLayout()
            }
            if (view.visibility != View.VISIBLE) {
                val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
                )
                animation.duration = 300 // 设置动画持续时间
                animation.fillAfter = true // 保持动画结束后的状态
                animation.setAnimationListener(ShowAnimationListener(funAnimEnd))
                view.animation = animation
                view.visibility = View.VISIBLE
            }
        }
        // The bottom bar is handled first, so this early return skips only the top bar.
        if (topNav != null) {
            if (hideHeaderForLite
                    && (currentPage is QmPage || currentPage is ExtendStudio)) {
                return
            }
            val view: View = topNav!!
            val funAnimEnd: () -> Unit = {
                    val id = mFrame.id
                    constraintSet.connect(id, 3, topNav!!.id, 4)
                    constraintSet.setVisibility(topNav!!.id, View.VISIBLE)
                    constraintSet.applyTo(mRoot)
                    mRoot.setConstraintSet(null)
                    mRoot.requestLayout()
            }
            if (view.visibility != View.VISIBLE) { // 执行动画
                val animation = TranslateAnimation(0f, 0f, -view.height.toFloat(), 0f)
                animation.duration = 300 // 设置动画持续时间
                animation.fillAfter = true // 保持动画结束后的状态
                animation.setAnimationListener(TopShowAnimationListener(funAnimEnd))
                view.animation = animation
                view.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Dismisses the sheet with state loss allowed, so it does not fail if the host has already
     * saved its state.
     */
    private class ShowMeneViewAction internal constructor(private val dia: BottomFrameFragment) : () -> Unit {
        override fun invoke() {
            val d = dia.dialog
            if (d is BottomSheetDialog) {
                val flag = d.behavior.state
            }
            dia.dismissAllowingStateLoss()
        }
    }

    private class ShowMeneViewCloseAction internal constructor(private val v: EV) :
        (UDialog.TouchDismissDialog) -> Unit {
        override fun invoke(it: UDialog.TouchDismissDialog) {
            // The cast throws if the EV is not a QvMenu; when it works, closing the menu dismisses
            // the given dialog.
            val menu3 = v as QvMenu
            menu3.addCloseListener {
                it.dismiss()
            }
        }
    }

    /**
     * These getters hand the shell's frame, float column and progress bar to the base fragment.
     */
    override val wpContainer: View
        get() = mFrame

    override val floatLayout: LinearLayout?
        get() = floatBtnLayout

    override val webProgressBar: WebProgress
        get() = mProgress

    override fun onStart() {
        super.onStart()
    }

    /**
     * Only the current page can recolor the bars. Calls made on the main thread hop to a worker
     * thread, which posts the work back to the main thread.
     */
    override fun updateBarColors(pageTemp: Page) {
        // Calls for any page other than the current one are dropped, both before and after the
        // thread hop.
        if (pageTemp != currentPage) return

        val fPage = App
        if(DimenUtils.isMainThread()){
            // 主线程运行
            fPage.runOnFixedThread {
                updateBarColors(pageTemp)
            }
            return
        }else{
            // 工作线程运行
            fPage.post {
                // A blank page with an empty name is skipped, so its colors never reach the bars.
                if(pageTemp.PAGE_URL=="about:blank" && pageTemp.PAGE_NAME==""){
                    return@post
                }

                super.updateBarColors(pageTemp)

                val clearClr = fPage.getColor(R.color.touming)

                var headColor = 0
                var bottomColor = 0

                // A HomePage always supplies its own colors. Other pages use theirs only when the
                // matching auto-color setting is on and the color is nonzero. For example, with
                // statebarAutoColor on and PAGE_COLOR_HEADER 0, the head falls back to
                // R.color.back.
                if(pageTemp is HomePage){
                    // 主页
                    headColor = pageTemp.PAGE_COLOR_HEADER
                    bottomColor = pageTemp.PAGE_COLOR_BOTTOM
                }
                else{
                    // 非主页
                    bottomColor = if(AppConfigUtils.navbarAutoColor) {
                        if(pageTemp.PAGE_COLOR_BOTTOM != 0)
                            pageTemp.PAGE_COLOR_BOTTOM else fPage.getColor(R.color.back)
                    } else fPage.getColor(R.color.back)

                    headColor = if(AppConfigUtils.statebarAutoColor) {
                        if(pageTemp.PAGE_COLOR_HEADER != 0)
                            pageTemp.PAGE_COLOR_HEADER else fPage.getColor(R.color.back)
                    } else fPage.getColor(R.color.back)


                }

                if (topNav != null) {
                    // Prefix !! is double negation, so this is just isLight. A light,
                    // non-transparent background gets the night button color; a transparent or
                    // dark one gets the day color.
                    val c = if (headColor != clearClr
                        && !!ColorUtils.isLight(headColor))
                        fPage.getColor(R.color.navBtnColorNight)
                    else fPage.getColor(R.color.navBtnColorDay)

                    // vHead
                    vHead.setBackgroundColor(headColor)
                    // The top bar is recolored through its fv child, while the bottom bar's up is
                    // called on the wrapper itself.
                    topNav?.fv?.up(pageTemp, headColor, c)

                }

                if (bottomNav != null) {
                    val c = if (bottomColor != clearClr
                        && !!ColorUtils.isLight(bottomColor))
                        fPage.getColor(R.color.navBtnColorNight)
                    else fPage.getColor(R.color.navBtnColorDay)

                    bottomNav?.up(pageTemp, bottomColor, c)

                }

            }
        }

        // This is posted to the main thread after the color update.
        fPage.post {
            // The main-thread branch returns early, so this runs only on the worker-thread pass.
            // It forces both bars visible for "m:home" without changing constraintSet.
            if (pageTemp.PAGE_URL == "m:home") {
                topNav?.fv?.isVisible = true
                bottomNav?.isVisible = true
            }
        }
    }

    /**
     * Throws ClassCastException unless the view's parent is a ConstraintLayout; the callers here
     * pass only children of mRoot.
     */
    fun getConstraintParams( view: View ) : ConstraintLayout.LayoutParams{
        return view.layoutParams as ConstraintLayout.LayoutParams
    }
}
