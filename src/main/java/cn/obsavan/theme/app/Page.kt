/*
 * Base Fragment for pages shown in tabs. Each page holds the state the tab host reads (URL, title,
 * progress, colours, ad count) and answers named lookups for it. Lifecycle steps are reported to
 * plugins through PluginUtils.runEvent. Progress and UI changes are sent to the active tab through
 * App.withBrowserTab.
 */
package cn.obsavan.theme.app

import android.content.Context
import android.view.WindowManager
import androidx.fragment.app.Fragment
import app.tasks.HostContext
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.utils.DimenUtils

/**
 * 页面基类
 *
 * 所有页面类型的统一接口，包括 WebPage 和 HomePage 等
 */
abstract class Page : Fragment() {

    /**
     * Assigned in onAttach by casting the attaching Context; a host that is not a HostContext
     * fails the cast.
     */
    lateinit var ctx: HostContext
    var PAGE_TOUCHBACK: Boolean = true
    // 侧滑返回，默认允许
    var PAGE_SIGN = DimenUtils.getMD5("a"+System.nanoTime().toString())
    // 页面标识
    var PAGE_NAME: String = ""
    // 页面标题
    var PAGE_URL: String = ""
    // 页面URL
    var PAGE_PROGRESS: Int = 0
    // 进度
    var PAGE_KEYWORD: String = ""
    var PAGE_COLOR_HEADER: Int = 0
    var PAGE_COLOR_BOTTOM: Int = 0
    var PAGE_ENGINE: Int = 0
    var PAGE_AD_SIZE: Int = 0
    // 广告计数

    var initViewCompleteListener: (() -> Unit)? = null
    var on禁用手势: ((Boolean) -> Unit)? = null

    var isPreLoad = 0

    var isLoad = false

    open fun canGoBack(): Boolean = false

    open fun goBack(): Boolean = false

    open fun goForward(): Boolean = false

    open fun canGoForward(): Boolean = false

    /**
     * Maps the Chinese field keys to page fields; any other key yields null.
     */
    open fun gVar(name: Any): Any? = when (name) {
        "地址" -> PAGE_URL
        "标识" -> PAGE_SIGN
        "标题" -> PAGE_NAME
        "进度" -> PAGE_PROGRESS
        "关键词" -> PAGE_KEYWORD
        else -> null
    }

    open fun getPageContent(sign: String): String? {
        // The base class returns an empty string for "images" and null for unknown signs;
        // subclasses may override this.
        return when (sign) {
            "images" -> ""
            "url" -> PAGE_URL
            "title" -> PAGE_NAME
            "keyword" -> PAGE_KEYWORD
            else -> null
        }
    }

    open fun getPageContent(sign: String, callback: (String) -> Unit) {
        // Calls back right away, with null turned into an empty string.
        callback(getPageContent(sign) ?: "")
    }

    open fun addBookmark() {}

    open fun onWindowFocusChanged(hasFocus: Boolean) {}

    open fun sendSign(sign: String) {}

    fun upProgress(i: Int) {
        PAGE_PROGRESS = i
        App.withBrowserTab {
            it.getContentFragment()?.upProgress(this@Page)
        }
    }

    fun upUi() {
        App.withBrowserTab {
            it.updatePage(this@Page)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context as HostContext
    }

    override fun onResume() {
        super.onResume()
        PluginUtils.runEvent("页面恢复", this)
        upUi()
    }

    override fun onStart(){
        super.onStart()
        // isPreLoad becomes 2, so the "page created" event fires on the first start only, not on
        // later restarts.
        if (isPreLoad!=2){
            isPreLoad=2
            PluginUtils.runEvent("页面创建完毕",this)
        }
    }
    override fun onPause() {
        super.onPause()
        // If the page changed the window brightness, it is reset to -1 (follow the system) when
        // the page pauses.
        if (ctx.window
                .attributes.screenBrightness != -1f
        ) {
            val p1: WindowManager.LayoutParams = ctx.window
                .attributes
            p1.screenBrightness = -1f
            ctx.window.attributes = p1
        }
        PluginUtils.runEvent("页面暂停", this)
    }

    override fun onDestroyView() {
        PluginUtils.runEvent("页面销毁", this)
        super.onDestroyView()
    }

    open fun onReload() {
        // Clears the ad count and bar colours so they are worked out again after the reload.
        PAGE_AD_SIZE = 0
        PAGE_COLOR_BOTTOM = 0
        PAGE_COLOR_HEADER = 0
    }

    fun initViewFinished() {
        // The listener is cleared after it runs, so it fires at most once for each assignment.
        initViewCompleteListener?.invoke()
        initViewCompleteListener = null
        PluginUtils.runEvent("加载完毕", this)
    }

}
