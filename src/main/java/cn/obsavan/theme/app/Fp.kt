/*
 * Abstract tab host that sends every tab operation to the content fragment returned by
 * getContentFragment, which calls createContentFragment on each call but only once hasView is
 * true. Back handling first moves within the current Wp's pages and then closes a Wp, but never
 * the last one. snapshotData and restoreData convert the Wp list to and from a WpDataItem. On
 * restore, each new Wp gets a pendingCallback that fills its pages once the Wp is ready, and the
 * saved Wp is then selected. Subclasses supply the view and the page and touch hooks.
 */
package cn.obsavan.theme.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.page.HomePage
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.fp.FpContentFragment
import com.blankj.utilcode.util.FileUtils
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * 浏览器标签页基类
 *
 * 封装标签页的通用管理逻辑：WP 切换框、页面管理、后退/前进、刷新等
 *
 */
abstract class Fp : ThemeBaseFragment() {

    /**
     * Set only when onCreateView builds the real view; while it is false, the accessors return
     * null, 0 or false and the actions do nothing.
     */
    var hasView: Boolean = false

    val tagContent = "TAG_CONTENT"

    val tagSearch = "TAG_SEARCH"

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * 内容区 Fragment
     */
    abstract fun createContentFragment(): FpContentFragment?

    fun getContentFragment(): FpContentFragment? {
        // Before the real view exists, callers get null, so every forwarding method below quietly
        // does nothing.
        if (!hasView) return null
        return createContentFragment()
    }

    /**
     * 获取当前 Wp
     */
    fun getCurrentWp(): Wp? {
        return getContentFragment()?.currentWp()
    }

    /**
     * 获取 Wp 数量
     */
    fun getTabCount(): Int {
        return getContentFragment()?.wpCount() ?: 0
    }

    /**
     * 获取当前页面
     */
    val currentPage: Page?
        @JvmName("currentPage") get() = getCurrentPage()

    fun getCurrentPage(): Page? {
        return getCurrentWp()?.currentPage
    }

    /**
     * 切换到上一页，没有上一页时关闭当前标签
     * @return true 已处理，false 需要 fallback
     */
    open fun navigateBackOrHide(): Boolean {
        // If the current Wp is ready, its current page is cleared. If the ViewPager is past item
        // 0, it moves one item left (for example, from 2 to 1) and returns true. Otherwise one Wp
        // is closed, unless it is the only one.
        val wp = getContentFragment()
        var b = false
        if (wp != null) {
            val wpf = wp.currentWp()
            if (wpf != null) {
                if (wpf.isReady()) {
                    if (wpf.mCurrentPage != null) {
                        wpf.resetCurrentPage(null)
                    }
                    if (wpf.viewPager.currentItem > 0) {
                        wpf.switchToPage(wpf.viewPager.currentItem - 1, true)
                        b = true
                    }
                }
            }
            if (!b && wp.currentWp() != null) {
                // With one Wp or fewer, nothing is closed, and false tells the caller to run its
                // own fallback.
                if (wp.wpCount() <= 1) return false
                wp.delWp(-1)
            }
            return true
        }
        return false
    }

    /**
     * 后退，无法后退时关闭当前标签
     * @return true 已处理，false 需要 fallback
     */
    open fun handleBackPress(): Boolean {
        val wp = getContentFragment()
        if (wp != null) {
            val currentWp = wp.currentWp()
            // 1. Wp 内部后退
            if (currentWp != null && currentWp.goBack()) return true

            // 2. 标签页删除逻辑
            if (wp.currentWp() != null) {
                // The last remaining Wp is never closed here; false lets the caller handle back
                // instead.
                if (wp.wpCount() <= 1) return false

                // 双击关闭逻辑
                if (wp.lastTime + 1000 < System.currentTimeMillis()) {
                    App.echo("再点击一次关闭本标签")
                    wp.lastTime = System.currentTimeMillis()
                } else {
                    wp.delWp(-1)
                }
            }
            return true
        }
        return false
    }

    /**
     * 当前页不是主页时打开主页
     */
    fun loadCurrentUrl() {
        // Does nothing when the current page already has the home URL.
        val cur=getCurrentPage()?.PAGE_URL
        if (cur != AppConfigUtils.homeUrl) {
            val url = AppConfigUtils.homeUrl
            // Prefixes are checked in order, so "m:home" and "m:video" must come before the
            // general "m:" case. "m:video" and plain URLs try Mg.createPage first, then fall back
            // to HomePage or WebPage.
            showPage(when{
                url.startsWith("m:home")-> HomePage.newInstance("")
                url.startsWith("m:video")-> Mg.createPage(url,"",false)?: HomePage.newInstance("")
                url.startsWith("m:")-> LocalPage().apply {
                    arguments= Bundle().apply {
                        putString("url", url)
                    }
                }
                else-> Mg.createPage(url,"",false)?: WebPage.create(url, "", 0, "")
            })
        }
    }

    /**
     * 添加页面
     */
    fun showPage(page: Page, flAnim: Boolean= false, withAnim: Boolean= false) {
        getContentFragment()?.addPage(page, flAnim, withAnim)
    }

    /**
     * 刷新当前页面
     */
    fun onReload() {
        getContentFragment()?.onReload()
    }

    /**
     * 前进
     */
    open fun goForward(): Boolean {
        return getCurrentWp()?.goForward() == true
    }

    /**
     * 退出应用
     */
    fun finish() {
        // The temp directory is deleted and curLoadData is set to a single space before the
        // activity finishes.
        FileUtils.delete(AppData.tmpDir)
        App.runWithActivity{
            SetupPrefs.putString("curLoadData"," ")
            it.finish()
        }
    }


    /**
     * 数据保存
     */
    fun snapshotData():WpDataItem{
        val wds= WpDataItem()
        // cur is the selected Wp index. curp is the ViewPager item of the current Wp, or 0 if that
        // Wp is not ready. data gets one page list per Wp, in wpFragments order.
        wds.cur=getContentFragment()?.currentIndex?: DEFAULT_INDEX
        wds.curp=getContentFragment()?.currentWp()?.let {
            if(it.isReady()) it.viewPager.currentItem else DEFAULT_INDEX
        }?:   DEFAULT_INDEX
        getContentFragment()?.wpFragments?.forEach {  wpFragment ->
            wds.data.add(wpFragment.getPageItems())
        }
        return wds
    }

    /**
     * 恢复WP
     */
    fun restoreData(data: WpDataItem){
        val lockA = ReentrantReadWriteLock().writeLock()
        data.data.forEachIndexed { index1, it ->
            val wds=Wp()
            val ws=Bundle()
            wds.arguments=ws
            // Runs later, from the Wp's lifecycle through ThemeBaseFragment. Only the Wp at
            // data.cur gets its saved page index back; the other Wps land on their last page.
            wds.pendingCallback= {
                val index=if(index1== data.cur) data.curp else -1
                wds.apply {
                    if(isReady()){
                        // Animation stays off while the pages are added and is turned back on
                        // before the final switch.
                        viewPager.enableAnim = false
                        for (oItem in it){
                            // Items whose value starts with "qm:/data" are skipped. The others are
                            // rebuilt with their saved title (a) and URL (v), and added under
                            // mLock only if the page is not already added.
                            if(!oItem.v.startsWith("qm:/data")) {
                                val p = Mg.createPage(oItem.v, "", false)
                                if (p != null) {
                                    p.PAGE_NAME = oItem.a
                                    p.PAGE_URL = oItem.v
                                    mLock.lock()
                                    if(!p.isAdded)nAdapter.addPage(p)
                                    mLock.unlock()
                                }
                            }

                        }
                        resetCurrentPage(null)
                        viewPager.enableAnim = true
                        // An index of -1 selects the last page. A saved index is kept only if it
                        // is in range; with 3 pages and a saved index of 5, page 2 is chosen.
                        switchToPage(if(index==-1) nAdapter.pages.size-1 else
                            if(nAdapter.pages.size > index) index else nAdapter.pages.size-1,
                            smoothScroll = false)
                    }
                }
            }
            lockA.withLock {
                // Each Wp is added with isView = false, and selectWp(data.cur) picks the visible
                // one after the loop.
                getContentFragment()?.addWp(wds, isView = false)
            }
        }
        getContentFragment()?.selectWp(data.cur)
    }

    /**
     * Holds the content fragment's lock while every Wp reloads its pages, then updates the bar
     * colours once from the current page.
     */
    fun refreshAll() {
        val fragment = getContentFragment() ?: return

        // 加锁遍历 Wp 列表
        fragment.lock.withLock {
            // 遍历所有 Wp 调用其 reloadPages
            for (wp in fragment.wpFragments) {
                wp.reloadPages()
            }
            // 刷新后按当前页面更新一次
            fragment.getCurrentPage()?.let { fragment.updateBarColors(it) }
        }
    }

    /**
     * Builds the root view; it is called only from onCreateView when there is no saved state.
     */
    abstract fun createView(ctx: Context): View

    abstract fun setupView()

    abstract fun initWindows()

    abstract fun updatePage(page: Page)

    abstract fun onPageChanged(page: Page?)

    abstract fun onTouchStart(x: Float, y: Float)

    abstract fun onTouchEnd(x: Float, y: Float)

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?):View{
        // When the fragment is restored from saved state, an empty placeholder View is returned
        // and hasView stays false, so this instance's tab operations do nothing.
        return if(savedInstanceState==null) {
            hasView=true
            createView(inflater.context)
        } else View(inflater.context)
    }

    override fun onSaveInstanceState(outstate: Bundle) {
        super.onSaveInstanceState(outstate)
    }

}
