/*
 * Exposes browser actions as methods of MFun, each taking the caller's TaskData first; run passes
 * the object, the task data and the call to NativeFunction.Invoker.invoke2 and returns its result.
 * Most actions do one of three things: flip a flag in AppConfigUtils, hand a route string to
 * Mg.loadAsync, or act on the browser frame through tab. Several names are overloaded by the
 * number of string arguments after TaskData. Only 书签记录是否存在 blocks its caller, for up to 10
 * seconds, while the check runs on the UI thread.
 */
package cn.obsavan.apps.extend.e3.app.appclass

import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.theme.app.Fp
import android.content.Intent
import android.os.Bundle
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3.plugin.FloatBtn
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.VideoPage
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.Page
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MFun :  NativeFunction, Serializable {

    override fun run(runData: TaskData, fn: E3Call): Any = NativeFunction.Invoker.invoke2(this, runData, fn)

    /** Runs block on the browser frame, as its receiver. */
    private fun tab(block: Fp.() -> Unit) = App.withBrowserTab { it.block() }

    /**
     * The dialog is sized from ctx.width and ctx.height; when it returns a value, that value is
     * stored in AppData.webviewUa and the browser frame reloads.
     */
    fun UA设置(ctx: TaskData) = Widget.showUaSetupDialog(ctx.width,ctx.height){
        AppData.webviewUa = it
        tab { onReload() }
    }

    fun 悬浮视频(ctx: TaskData) {
        // The flag is read again after the setter, so the message shows the stored state: if
        // enShipPingXuanFu was false, it becomes true and the echo joins R.string.开启 with
        // R.string.悬浮视频.
        AppConfigUtils.setShipPingXuanFu(!AppConfigUtils.enShipPingXuanFu)
        App.echo(App.getStringRes(if (AppConfigUtils.enShipPingXuanFu) R.string.开启 else R.string.关闭)+" "+App.getStringRes(R.string.悬浮视频))
    }

    fun 无痕模式(ctx: TaskData) {
        AppConfigUtils.setNoRecordMode(!AppConfigUtils.noRecordMode)
        App.echo(App.getStringRes(if (AppConfigUtils.noRecordMode) R.string.开启 else R.string.关闭)+" "+App.getStringRes(R.string.无痕模式))
    }

    fun 是否启用全屏模式(ctx: TaskData) = AppConfigUtils.enableFullMode
    fun 是否启用悬浮视频(ctx: TaskData) = AppConfigUtils.enShipPingXuanFu
    fun 是否启用无图模式(ctx: TaskData) = AppConfigUtils.noPicMode
    fun 是否启用无痕模式(ctx: TaskData) = AppConfigUtils.noRecordMode
    fun 是否启用电脑版(ctx: TaskData) = AppConfigUtils.enablePcMode
    fun 是否启用过滤广告(ctx: TaskData) = AppConfigUtils.adBlockEnabled
    /**
     * A null themeConf2 or a current page of any other type gives false.
     */
    fun 是否启用阅读模式(ctx: TaskData) = App.themeConf2?.getCurrentPage() is ReaderPage

    /**
     * Turning ad blocking off only clears the flag. Turning it on goes through
     * ExtendUtils.requireAdBlockPlugin with an empty callback, so this returns before that finishes.
     */
    fun 过滤广告(ctx: TaskData) {
        if(AppConfigUtils.adBlockEnabled){
            AppConfigUtils.setAdBlock(false)
        }else{
            ExtendUtils.requireAdBlockPlugin {  }
        }
    }

    /**
     * Same toggle and same message as 无痕模式; both flip noRecordMode.
     */
    fun 隐私模式(ctx: TaskData) {
        AppConfigUtils.setNoRecordMode(!AppConfigUtils.noRecordMode)
        App.echo(App.getStringRes(if (AppConfigUtils.noRecordMode) R.string.开启 else R.string.关闭)+" "+App.getStringRes(R.string.无痕模式))
    }

    fun E2调试(ctx: TaskData) {
        Mg.loadAsync("m:e2")
    }
    fun E3手册(ctx: TaskData) {
        Mg.loadAsync("m:e3help")
    }
    fun E3调试(ctx: TaskData) {
        Mg.loadAsync("m:e3debug")
    }

    fun 下载(ctx: TaskData) {
        tab {
            // Type 0 opens the internal download route, and types 1 and 2 launch an external app
            // by explicit package and class name. If startActivity throws, for example when that
            // app is not installed, the error text has NAME replaced and the download dialog route
            // opens instead. Any other type does nothing.
            when(AppConfigUtils.downloaderType){
                0-> Mg.loadAsync(":download")
                1-> {
                    try{
                        val intent = Intent()
                        intent.setClassName("idm.internet.download.manager.plus","idm.internet.download.manager.MainActivity")
                        startActivity(intent)
                    }catch (e:Exception){
                        DiaUtils.showText(App.getStringRes(R.string.openDownloadManagerError).replace("NAME", "IDM"))
                        Mg.loadAsync("dia:download")
                    }
                }
                2->{
                    try{
                        val intent = Intent()
                        intent.setClassName("com.dv.adm","com.dv.get.Main")
                        startActivity(intent)
                    }catch (e:Exception){
                        DiaUtils.showText(App.getStringRes(R.string.openDownloadManagerError).replace("NAME", "ADM"))
                        Mg.loadAsync("dia:download")
                    }
                }
            }

        }

    }

    /**
     * The one-URL form passes a null name, while the two-argument form below passes an empty
     * string as its third argument.
     */
    fun 下载(ctx: TaskData, url: String) = WebUtils.download(null, url)
    fun 下载(ctx: TaskData, name: String, url: String) = WebUtils.download(name, url, "")
    fun 下载(ctx: TaskData, name: String, url: String, headersJson: String) {
        // The headers variant needs an Activity, so it runs through App.runWithActivity and
        // returns before the download starts.
        App.runWithActivity {
            WebUtils.downloadWithHeaders(it,name, url,headersJson)
        }
    }



    fun 书签(ctx: TaskData) {
        Mg.loadAsync(":bookmark")
    }

    fun 书签记录是否存在(ctx: TaskData): Boolean {
        // The bookmark lookup must run on the UI thread, so the caller waits on this latch while r
        // is written from there. An exception during lookup counts as false. If the wait times out
        // or is interrupted, the current value of r is returned, which is still false unless the
        // UI block already ran.
        val lock= CountDownLatch(1)
        var r = false
        App.runOnUi {
            r= try {
                val web=App.themeConf2?.getCurrentPage()
                web!= null && FunUtils.findBookmark(web) != null
            }catch (e:Exception){
                false
            }
            lock.countDown()
        }
        // wait up to 10 seconds for the check to finish
        try {
            lock.await(10, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return r
    }

    fun 全屏模式(ctx: TaskData) = tab {
        // The whole frame is refreshed after the flag flips so the layout picks up the new mode.
        AppConfigUtils.setFullMode(!AppConfigUtils.enableFullMode)
        refreshAll()
    }
    fun 关于(ctx: TaskData) = Mg.loadAsync("m:about")
    fun 关闭(ctx: TaskData) = tab {
        getContentFragment()?.delWp(-1)
    }


    fun 分享(ctx: TaskData) = tab {
        val p = getCurrentPage()
        // this.ctx is the frame's own ctx; the method parameter of the same name is TaskData. A
        // WebPage shares its PAGE_URL, and any other page shares the app's share text.
        DimenUtils.share(this.ctx,null,if(p is WebPage) p.PAGE_URL else App.getStringRes(R.string.app_share))
    }
    fun 创建悬浮按钮(ctx: TaskData): FloatBtn = ctx.getTaskDataItem().createFloatBtn()

    fun 创建窗口(ctx: TaskData) = tab {
        var url=AppConfigUtils.homeUrl
        var p: Page?=null
        // The order matters because "m:home" and "m:video" also start with "m:". A video route
        // falls back to HomePage if Mg.createPage returns null, and any other "m:" URL becomes a
        // LocalPage with the URL in its arguments. A non-route URL is tried with Mg.createPage
        // first and otherwise opens as a WebPage.
        if(url.startsWith("m:home")){
            p=HomePage.newInstance("")

        }else if(url.startsWith("m:video")){
            p= Mg.createPage(url,"",false)
            if(p==null) p=HomePage.newInstance("")
        }else if(url.startsWith("m:")){
            p=LocalPage().apply {
                arguments=Bundle().apply {
                    putString("url",url)
                }
            }

        }else {
            p=Mg.createPage(url,"",false)
            if(p==null) p= WebPage.create(url, "", 0, "")
        }
        showPage(p,true,false)
    }

    fun 刷新(ctx: TaskData) = tab {
        getContentFragment()?.onReload()
    }

    fun 前进(ctx: TaskData) = tab {
        goForward()
    }

    fun 历史(ctx: TaskData) {
        Mg.loadAsync(":history")
    }
    fun 取复制内容(ctx: TaskData): String {
        return DimenUtils.取复制内容()
    }
    fun 后退(ctx: TaskData) = tab {
        handleBackPress()
    }
    fun 复制(ctx: TaskData, value: String) = DimenUtils.copyText(App.getContext(), value)

    /**
     * Only 1 counts as enabled, as 是否启用夜间模式 shows, so 1 becomes 2 and any other value, such as 0
     * or 2, becomes 1.
     */
    fun 夜间模式(ctx: TaskData) = if (AppConfigUtils.nightMode == 1) {
        AppConfigUtils.setNightMode(2)
    } else {
        AppConfigUtils.setNightMode(1)
    }

    fun 审查元素(ctx: TaskData) = tab{
        val p=getCurrentPage()
        if(p is WebPage){
            p.openElementDebugMode(true)
        }else{
            App.echo(App.getStringRes(R.string.该页面不支持))
        }
    }

    fun 强制后退(ctx: TaskData) = tab {
        navigateBackOrHide()
    }


    /**
     * With only a URL, the URL doubles as the player's title.
     */
    fun 悬浮视频(ctx: TaskData, url: String) =
        FloatPlayerUtils.start(url, url)

    fun 悬浮视频(ctx: TaskData, name: String, url: String) =
        FloatPlayerUtils.start(name, url)

    fun 打开外部应用(ctx: TaskData, url: String) =
        App.runWithActivity { FileUtils.openApp(it, url) }


    fun 扩展(ctx: TaskData) = Mg.loadAsync("m:" + App.getStringRes(R.string.扩展))

    fun 投屏(ctx: TaskData) = Widget.touping("", "")
    fun 投屏(ctx: TaskData, url: String) = Widget.touping("", url)
    fun 投屏(ctx: TaskData, name: String, url: String) = Widget.touping(name, url)
    /**
     * Same behaviour as 过滤广告, including the asynchronous enable path.
     */
    fun 拦截管理(ctx: TaskData) = 过滤广告(ctx)
    fun 搜索(ctx: TaskData) = tab {
        onPageChanged(getCurrentPage())
    }

    fun 播放视频(ctx: TaskData, url: String)  {
        Mg.showPage(VideoPage.create(url, url))
    }

    fun 播放视频(ctx: TaskData, name: String, url: String) {
        Mg.showPage(VideoPage.create(name, url))
    }

    fun 无图模式(ctx: TaskData) = tab {
        AppConfigUtils.setNoPicMode(!AppConfigUtils.noPicMode)
        getCurrentPage()?.onReload()
    }

    fun 是否启用夜间模式(ctx: TaskData): Boolean  {
        return AppConfigUtils.nightMode == 1
    }

    fun 是否启用翻译(ctx: TaskData): Boolean {
        // Always reports false, whatever the page or settings.
        return false
    }

    fun 添加书签(ctx: TaskData) = tab {
        getCurrentPage()?.addBookmark()
    }

    fun 源码(ctx: TaskData) = tab {
        if(getCurrentPage() is WebPage){
            // The page's PAGE_SIGN is passed as the lp query value so the route can find the page.
            Mg.loadAsync("m:code?lp=${getCurrentPage()?.PAGE_SIGN}")
        }else{
            App.echo(App.getStringRes(R.string.该页面不支持))
        }
    }

    fun 电脑模式(ctx: TaskData) = tab {
        // let captures the current page before the flag flips, so the same page is reloaded
        // afterwards; a null page only skips the reload.
        getCurrentPage().let {
            AppConfigUtils.setPcMode(!AppConfigUtils.enablePcMode)
            App.echo(App.getStringRes(if (AppConfigUtils.enablePcMode) R.string.开启 else R.string.关闭)+" "+App.getStringRes(R.string.电脑模式))
            it?.onReload()
        }
    }


    fun 窗口管理(ctx: TaskData) {
        // The echo uses a fixed literal rather than a string resource. 菜单 below calls onTouchStart
        // with the same width and height.
        App.echo("窗口管理")
        tab {
            onTouchEnd(ctx.width, ctx.height)
        }
    }
    fun 网站设置(ctx: TaskData) = tab {
        val p= getCurrentPage()
        if(p is WebPage){
            Mg.loadAsync("m:website?lp=${p.PAGE_SIGN}&url=${p.PAGE_URL}")
        }else{
            App.echo(App.getStringRes(R.string.该页面不支持))
        }
    }

    fun 翻译(ctx: TaskData) = tab {
        when(val p=getCurrentPage()){
            is WebPage -> WebUtils.translate(p.mWeb ?:return@tab)
            is ReaderPage -> WebUtils.translate(p.mWeb)
            else ->{
                FanyiDialog().showIn(this.ctx.supportFragmentManager,"fanyi")
            }
        }
    }


    fun 脚本(ctx: TaskData) {
        Mg.loadAsync(":script")
    }
    fun 菜单(ctx: TaskData) = tab{
        onTouchStart(ctx.width,ctx.height)
    }

    /**
     * With a single URL it is also used as the name; the activity given by runWithActivity is not
     * used.
     */
    fun 视频投屏(ctx: TaskData, url: String) = App.runWithActivity { Widget.touping(url,url) }
    fun 视频投屏(ctx: TaskData, name: String, url: String) = App.runWithActivity {
        Widget.touping(name,url)
    }

    fun 设置(ctx: TaskData) {
        Mg.loadAsync(":setup")
    }



    fun 资源记录(ctx: TaskData) = tab{
        Mg.loadAsync("m:logcat?lp=${getCurrentPage()?.PAGE_SIGN}")
    }

    fun 输出(ctx: TaskData, str: String) :String{
        // Writes the text to the app log under the tag "输出" and returns an empty string, so the
        // script always gets a string back.
        App.log("输出", str)
        return ""
    }

    fun 退出(ctx: TaskData) = tab {
        finish()
    }
    // 27 is the function id of the reader mode
    fun 阅读模式(ctx: TaskData) = FunUtils.open(27)
    fun 页内查找(ctx: TaskData) = tab{
        val w=getCurrentPage()
        if(w is WebPage){
            // Pages that are not a WebPage get no message here, unlike 审查元素 and 源码.
            WebUtils.findInPage(w.ctx,w)
        }
    }
    fun 页面信息(ctx: TaskData) = tab {
        getCurrentPage().let {
            if(it is WebPage){
                // Both the page sign and the URL go into the query so the info route can identify
                // the page.
                Mg.loadAsync("m:pageinfo?lp=${it.PAGE_SIGN}&url=${it.PAGE_URL}")
            }else{
                App.echo("无法查看该页信息")
            }
        }
    }
    fun 首页(ctx: TaskData) = tab {
        // Asks the frame to load its current URL.
        loadCurrentUrl()
    }

}
