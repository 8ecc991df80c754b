/*
 * Keeps a list of Wp child fragments inside wpContainer and, after each selection, shows only the
 * one at currentIndex; it also hosts a draggable column of FloatBtn views whose position is stored
 * in SetupPrefs. addPage either gives a page to the current Wp or makes a new Wp through addWp,
 * which appends it and calls selectWp; delWp removes one and picks a neighbour, or opens a home
 * page when none remain. List and index changes run under one write lock, taken again by nested
 * calls. Selection and deletion call upRecord, which snapshots the indexes and each Wp's page
 * items and saves them.
 */
package cn.obsavan.theme.app.fp

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.plugin.FloatBtn
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.jusou.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.ThemeBaseFragment
import cn.obsavan.theme.app.Wp
import cn.obsavan.toolutils.DebugUtils
import cn.obsavan.utils.DimenUtils

import com.blankj.utilcode.util.TouchUtils
import com.gyf.immersionbar.BarHide

import cn.obsavan.toolutils.ColorUtils
import com.gyf.immersionbar.OSUtils
import com.gyf.immersionbar.ImmersionBar

import java.util.concurrent.locks.ReentrantReadWriteLock
import cn.obsavan.toolutils.ViewUtils

/**
 * 用于多窗口容器管理的基础Fragment
 */
abstract class FpContentFragment : ThemeBaseFragment() {
    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Only the write half of the read-write lock is used, so it acts as one reentrant mutex;
     * reentrancy matters because addWp and delWp call selectWp, and selectWp calls currentWp,
     * while already holding it.
     */
    val lock = ReentrantReadWriteLock().writeLock()

    val wpFragments: MutableList<Wp> = ArrayList()
    abstract val wpContainer: View

    /**
     * 悬浮按钮
     */
    abstract val floatLayout: LinearLayout?

    /**
     * 灵活的悬浮按钮拖拽
     */
    val dragListener: TouchUtils.OnTouchUtilsListener = object : TouchUtils.OnTouchUtilsListener() {
        // Shared by floatLayout and every added FloatBtn: onMove shifts the whole layout by each
        // step's dx and dy and sets dragging so onStop knows to persist.
        override fun onDown(view: View?, x: Int, y: Int, event: MotionEvent?) = false
        override fun onMove(
            view: View?,
            direction: Int,
            x: Int,
            y: Int,
            dx: Int,
            dy: Int,
            totalX: Int,
            totalY: Int,
            event: MotionEvent?
        ): Boolean {
            floatLayout?.let { layout ->
                layout.x += dx
                layout.y += dy
            }
            dragging = true
            return false
        }

        override fun onStop(
            view: View?,
            direction: Int,
            stopX: Int,
            stopY: Int,
            totalX: Int,
            totalY: Int,
            vx: Int,
            vy: Int,
            event: MotionEvent?
        ): Boolean {
            if (dragging) {
                val x = floatLayout?.x ?: 0f
                val y = floatLayout?.y ?: 0f

                // Only the saved values are clamped, not the layout itself: x to [30, screenWidth
                // - 30], y to [100, screenHeight - 100]; with screenWidth 1080 a drop at x 1070 is
                // stored as 1050.
                saveFloatPos(
                    if (x <= 30f) 30f else if (x >= AppData.screenWidth - 30) {
                        (AppData.screenWidth - 30).toFloat()
                    } else x,
                    if (y <= 100f) 100f else if (y >= AppData.screenHeight - 100f) {
                        AppData.screenHeight - 100f
                    } else y

                )
            }
            dragging = false
            return false
        }
    }

    /**
     * 窗口变更事件
     */
    abstract fun onWpChanged(index: Int)

    /**
     * 窗口已被选中事件
     */
    abstract fun onWpSelected(index: Int)

    var dragging = false

    var lastTime = 0L

    /**
     * 外部可显式控制进度条加载
     */
    abstract val webProgressBar: WebProgress

    override fun onPause() {
        super.onPause()
    }

    open fun onReload() {
        getCurrentPage()?.onReload()
    }

    override fun onStart() {
        super.onStart()
    }

    open fun upProgress(page: Page) {
        App.post { webProgressBar.setWebProgress(page.PAGE_PROGRESS) }
    }

    open fun addPage(page: Page, newWindow: Boolean, backOpen: Boolean) {
        // A new Wp is made when a new window is asked for, when there is no current Wp, or for a
        // background open; otherwise the page goes into the current Wp.
        if (newWindow || currentWp() == null || backOpen) {
            val wp = Wp().apply {
                arguments = Bundle()
            }
            // The page is not added here but stored as pendingCallback on the new Wp; a background
            // open uses preLoadPage instead of addPage.
            wp.pendingCallback = {
                if (backOpen) wp.preLoadPage(page)
                else wp.addPage(page)

                upRecord()
                updateBarColors(page)
            }
            // backOpen is passed as isView, so a background open keeps currentIndex selected
            // instead of selecting the appended last index.
            addWp(wp, backOpen)
        } else {
            currentWp()!!.addPage(page)
        }
    }

    /**
     * 添加一个窗口
     * @param wp 要添加的窗口
     */
    open fun addWp(wp: Wp, isView: Boolean) {
        // Returns before locking when this fragment is not attached; initWindows runs in finally,
        // after the lock is released, even if the transaction throws.
        if (isAdded == false) return
        try {
            lock.lock()
            wpFragments.add(wp)
            childFragmentManager.beginTransaction().apply {
                add(wpContainer.id, wp)
                commitAllowingStateLoss()
            }
            if (!isView)
                selectWp(wpCount() - 1)
            else
                selectWp(currentIndex)
        } finally {
            lock.unlock()
            App.withBrowserTab { it.initWindows() }
        }
    }
    /**
     * 删除指定窗口
     * @param index 待删窗口
     */
    open fun delWp(index: Int = -1) {
        try {
            lock.lock()
            var idx = index
            if (idx == -1) idx = currentIndex
            DebugUtils.joinArgs("dwl wp", idx, currentIndex)
            // Clearing currentPage first stops selectWp below from calling onPause on a page whose
            // Wp is being removed.
            if (currentIndex == idx) {
                currentPage = null
                upRecord()
            }
            childFragmentManager.beginTransaction().apply {
                remove(wpFragments[idx])
                commitAllowingStateLoss()
            }
            wpFragments.removeAt(idx)
            // Deleting the last Wp opens a fresh one from the configured home URL; the m:home and
            // m:video prefixes must be tested before the generic m: prefix, which builds a
            // LocalPage with a url argument.
            if (wpFragments.size == 0) {
                val homeUrl = AppConfigUtils.homeUrl
                val page = if (homeUrl.startsWith("m:home")) {
                    HomePage.newInstance("")
                } else if (homeUrl.startsWith("m:video")) {
                    Mg.createPage(homeUrl, "", false) ?: HomePage.newInstance("")
                } else if (homeUrl.startsWith("m:")) {
                    val page = LocalPage()
                    val bundle = Bundle()
                    bundle.putString("url", homeUrl)
                    page.arguments = bundle
                    page
                } else {
                    Mg.createPage(homeUrl, "", false) ?: (WebPage.create(homeUrl, "", 0, ""))
                }
                addPage(page, true, false)
            } else {
                // Deleting the current Wp selects its left neighbour, or the new index 0 when it
                // was first; deleting one left of the current shifts currentIndex down, e.g.
                // current 2, delete 0 gives currentIndex 1, still the same Wp.
                if (idx == currentIndex) {
                    if (idx > 0)
                        selectWp(idx - 1)
                    else
                        selectWp(0)
                } else if (currentIndex > idx) {
                    currentIndex = currentIndex - 1
                    upRecord()
                }
            }
            App.withBrowserTab { it.initWindows() }
        } finally {
            lock.unlock()
        }
    }

    /**
     * 创建内容控件
     */
    abstract fun createContentView(context: Context): View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fContainer = createContentView(inflater.context)

        // Read from the same keys saveFloatPos writes, including the capital Y; defaults put the
        // layout 65dp left of the right edge and 90dp above the bottom edge.
        floatLayout?.x = SetupPrefs.getInt2("floatbutton_x", (AppData.screenWidth - ViewUtils.dpToPx(65))).toFloat()
        floatLayout?.y = SetupPrefs.getInt2("floatbutton_Y",(AppData.screenHeight - ViewUtils.dpToPx(30) - ViewUtils.dpToPx(60) * 1)).toFloat()

        return fContainer
    }

    /**
     * 选中指定窗口
     * @param index 待选窗口
     */
    open fun selectWp(index: Int) {
        try {
            lock.lock()
            // Out-of-range indexes are ignored; the previous currentPage is paused before the
            // switch.
            if (index < wpFragments.size && index >= 0) {
                currentPage?.onPause()
                this.currentIndex = index
                upRecord()
                // 仅显示选中的窗口
                childFragmentManager.beginTransaction().apply {
                    (0 until wpFragments.size).forEach {
                        if (it != index) {
                            hide(wpFragments[it])
                        }
                    }
                    show(wpFragments[index])
                    commitAllowingStateLoss()
                }

                // currentPage is taken from the newly shown Wp, recorded again and resumed only
                // inside this callback, after initWindows.
                App.withBrowserTab {
                    it.initWindows()
                    currentPage = getCurrentPage()
                    upRecord()
                    currentPage?.onResume()
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * 应该已知或可获知当前页面
     * 在选中或切换页面时，外部需更新之。
     */
    @JvmField
    var currentPage: Page? = null

    open fun setCurrentPage(page: Page) {
        currentPage = page
        upRecord()
        PageMg.refreshGivenPage(page)
    }

    /**
     * 读取当前显示页面
     */
    fun getCurrentPage(): Page? {
        return currentWp()?.currentPage
    }

    /**
     * 恢复某页面渲染颜色
     * @param page 待更新页面
     */
    open fun updateBarColors(page: Page) {
        // A known current page blocks other pages from repainting the bars; with currentPage null
        // any page gets through.
        if (currentPage != null && page != currentPage) return
        if (!isAdded) return
        App.post {
            webProgressBar.setWebProgress(page.PAGE_PROGRESS)
        }
        val fullMode = AppConfigUtils.enableFullMode
        var navColor = page.PAGE_COLOR_HEADER
        var botColor = page.PAGE_COLOR_BOTTOM

        try {
            // Full mode hides the status bar, otherwise bars are shown; a colour of 0 falls back
            // to R.color.back, and any ImmersionBar failure is printed and swallowed.
            var tool: BarHide = BarHide.FLAG_SHOW_BAR
            if (fullMode) tool = BarHide.FLAG_HIDE_STATUS_BAR // 全屏
            if (botColor == 0) botColor = App.getColor(R.color.back)
            if (navColor == 0) navColor = App.getColor(R.color.back)
            ImmersionBar.with(ctx).apply {

                barParams.barHide = tool
                if (OSUtils.isEMUI3_x())
                barParams.hideNavigationBar = (barParams.barHide == BarHide.FLAG_HIDE_NAVIGATION_BAR
                        || barParams.barHide == BarHide.FLAG_HIDE_BAR)
                barParams.navigationBarColor = botColor
                statusBarColorInt(navColor, 0.2f)
                navigationBarColorInt(
                    botColor,
                    0.2f
                )
                init()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Also attaches dragListener to the layout. Buttons stack at 60dp each; example: screenHeight
     * 2000, 60dp = 180px, two buttons at y 1800 give bottom 2160 ≥ 1900, so y becomes 2000 − 360 −
     * 50 = 1590.
     */
    fun clampFloatBtnY() {
        floatLayout?.let {
            it.setOnTouchListener(dragListener)
            val y = it.y

            val h = y + ViewUtils.dpToPx(60) * it.childCount
            if (y <= 50f) it.y = 50f
            else if (h >= AppData.screenHeight - 100f) {
                it.y = AppData.screenHeight - (ViewUtils.dpToPx(60) * it.childCount) - 50f
            }
        }
    }

    /**
     * Runs through App.post; a btn already in this layout is removed first so addView appends it
     * as the last child, then it gets the shared dragListener and the column is re-clamped.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun addFloatBtn(btn: FloatBtn) {
        // 添加控件
        App.post {
            floatLayout?.apply {
                // 剔除
                if (btn.parent != null) removeView(btn)
                addView(btn)
                // 动态设置点击回调

                btn.setOnTouchListener(dragListener)
                btn.isClickable = true
                // 约束高
                clampFloatBtnY()
            }
        }
    }

    open fun saveFloatPos(x: Float, y: Float) {
        SetupPrefs.putInt("floatbutton_x", x.toInt())
        SetupPrefs.putInt("floatbutton_Y", y.toInt())
    }

    fun delFloatBtn(btn: FloatBtn) {
        App.post {
            floatLayout?.apply {
                removeView(btn)
            }
            clampFloatBtnY()
        }
    }

    var currentIndex: Int = INITIAL_INDEX
    fun currentWp(): Wp? {
        try {
            lock.lock()
            // Null for an empty list or an index past the end, e.g. two Wps with currentIndex 2.
            return if (wpFragments.size > currentIndex && wpFragments.size != 0) {
                wpFragments[currentIndex]
            } else null
        } finally {
            lock.unlock()
        }
    }

    override fun onDestroyView() {
        try {
            lock.lock()
            // Each Wp is removed in its own transaction; errors are swallowed and the list is
            // cleared in finally before super is called.
            wpFragments.forEach {
                childFragmentManager.beginTransaction().apply {
                    remove(it)
                    commitAllowingStateLoss()
                }
            }
        } catch (e: Exception) {

        } finally {
            wpFragments.clear()
            lock.unlock()
        }
        super.onDestroyView()
    }

    fun wpCount(): Int {
        return wpFragments.size
    }

    /**
     * Records are kept only after this is set to false.
     */
    var recordDisabled = true
    val record = WpDataItem()

    /**
     * 在后台保存当前窗口记录
     */
    fun upRecord() {
        if (recordDisabled || !isAdded) return
        App.runOnFixedThread {
            lock.lock()
            try {
                // curp is the current Wp's viewPager position, or 0 when it is not ready or
                // absent.
                val curp = currentWp()?.run {
                    if (isReady()) {
                        viewPager.currentItem
                    } else {
                        0
                    }
                } ?: 0
                // The snapshot is rebuilt only when the Wp index or pager position changed; e.g.
                // record cur 1, curp 0 with currentIndex still 1 at position 0 returns early,
                // which also skips save.
                if (curp == record.curp && currentIndex == record.cur) {
                    return@runOnFixedThread
                } else {
                    record.cur = currentIndex
                    record.curp = curp
                    record.data.clear()
                    wpFragments.forEach { wp ->
                        record.data.add(wp.getPageItems())
                    }
                }
            } finally {
                lock.unlock()
            }

            record.save()
        }
    }
}
