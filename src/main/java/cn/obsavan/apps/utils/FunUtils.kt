/*
 * Maps integer function ids to browser actions and to the labels and icons that represent them. A
 * shared list is filled once in the object's initializer and pairs each id with a label and an
 * icon; imgIdOf looks icons up in that list by id. open dispatches on an id inside
 * App.withBrowserTab, acting on the tab and its current page. Some branches call the tab directly,
 * many pass a route string to Mg.loadAsync, and others flip a setting in AppConfigUtils and then
 * reload or refresh. findBookmark queries LitePal for the Bookmark that matches the current web
 * page's url.
 */
package cn.obsavan.apps.utils

import android.content.Intent
import android.os.Bundle
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.jusou.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import org.litepal.LitePal

object FunUtils {

    /**
     * Returns the first Bookmark row whose url column equals the page's url and whose type column
     * is 2. This applies only to a WebPage; any other page returns null without running a query.
     */
    fun findBookmark(page: Page): Bookmark? {
        val url = page.PAGE_URL
        if(page is WebPage)
            return LitePal.where("url=? and type=2",page.url).findFirst(Bookmark::class.java)
        return null
    }

    /**
     * Shared and mutable, filled once by init in display order. imgIdOf returns the first entry
     * with a matching id, so a duplicated id would hide every later entry with that id.
     */
    @JvmField
    val items: MutableList<ListItem> = ArrayList()

    /**
     * createFromResource entries keep a label resource id. createFromName entries receive a string
     * already resolved through App.getStringRes, so that lookup runs when FunUtils is first
     * accessed.
     */
    init {
        items.add(ListItem.createFromResource(1 , R.string.窗口管理, R.mipmap.chuangkou))
        items.add(ListItem.createFromResource(2 , R.string.后退      , R.mipmap.houtui))
        items.add(ListItem.createFromResource(10, R.string.前进      , R.mipmap.qianjin))
        items.add(ListItem.createFromResource(3 , R.string.首页      , R.mipmap.zhuye))
        items.add(ListItem.createFromResource(4 , R.string.菜单      , R.mipmap.caidan))
        items.add(ListItem.createFromResource(7 , R.string.刷新      , R.mipmap.shuaxin))
        items.add(ListItem.createFromResource(8 , R.string.关闭      , R.mipmap.x))
        items.add(ListItem.createFromResource(17, R.string.退出      ,R.mipmap.tuichu))

        items.add(ListItem.createFromResource(16, R.string.分享      , R.mipmap.fenxiang))

        items.add(ListItem.createFromResource(11, R.string.书签      , R.mipmap.shuqian))
        // Id 47 uses the same icon as id 11, so imgIdOf returns the same image for both ids.
        items.add(ListItem.createFromResource(47, R.string.书签历史   , R.mipmap.shuqian))
        items.add(ListItem.createFromResource(12, R.string.历史      , R.mipmap.lishi))

        // This is the only label passed as a literal instead of being read from a string resource.
        items.add(ListItem.createFromName(    50, "网页脚本"         , R.mipmap.jiaoben))

        items.add(ListItem.createFromName(34,App.getStringRes(R.string.悬浮视频), R.mipmap.xuanfushiping))
        items.add(ListItem.createFromName(35,App.getStringRes(R.string.过滤广告) , R.mipmap.lanjieguanggao))
        items.add(ListItem.createFromName(36,App.getStringRes(R.string.无痕)     , R.mipmap.yinsimoshi))

        items.add(ListItem.createFromName(37,App.getStringRes(R.string.电脑版)   , R.mipmap.diannaomoshi))


        items.add(ListItem.createFromName(23,App.getStringRes(R.string.添加书签) , R.mipmap.tianjiashuqian))
        items.add(ListItem.createFromName(14,App.getStringRes(R.string.下载)    ,R.mipmap.xiazai))
        items.add(ListItem.createFromName(38,App.getStringRes(R.string.审查元素) , R.mipmap.shenchayuanshu))
        items.add(ListItem.createFromName(39,App.getStringRes(R.string.扩展)    , R.mipmap.qm))

        items.add(ListItem.createFromName(18,App.getStringRes(R.string.设置)    ,R.mipmap.shezhi))
        items.add(ListItem.createFromName(24,App.getStringRes(R.string.网站设置) , R.mipmap.wangzhanshezhi))
        items.add(ListItem.createFromName(40,App.getStringRes(R.string.无图模式) , R.mipmap.wutumoshi))
        items.add(ListItem.createFromName(41,App.getStringRes(R.string.夜间)     , R.mipmap.yejianmoshi))
        items.add(ListItem.createFromName(27,App.getStringRes(R.string.阅读)     , R.mipmap.yuedumoshi))
        items.add(ListItem.createFromName(42,App.getStringRes(R.string.全屏)     , R.mipmap.quanping))
        items.add(ListItem.createFromName(25,App.getStringRes(R.string.加载日记) ,  R.mipmap.jiazairiji))
        items.add(ListItem.createFromName(28,App.getStringRes(R.string.页内查找) ,  R.mipmap.yeneichazhao))

        items.add(ListItem.createFromName(43,App.getStringRes(R.string.E2调试) ,  R.mipmap.e2))
        items.add(ListItem.createFromName(44,App.getStringRes(R.string.切换UA) ,  R.mipmap.uashezhi))

        items.add(ListItem.createFromResource(21, R.string.查看源码  ,R.mipmap.yuanma))
        items.add(ListItem.createFromResource(19, R.string.翻译      ,R.mipmap.fanyi))

        items.add(ListItem.createFromResource(45,    R.string.投屏    , R.mipmap.touping))

        items.add(ListItem.createFromName(48,App.getStringRes(R.string.简手册) ,  R.mipmap.e3help))
        items.add(ListItem.createFromName(49,App.getStringRes(R.string.简调试) ,  R.mipmap.e3debug))
    }

    // fnType is one of the ids registered in items
    fun open(
        fnType:Int
    ){
        // Here `it` is the tab. page is captured once before dispatch, so the asynchronous
        // callbacks below (reader mode, PC mode) keep using this captured page.
        App.withBrowserTab {
            val page = it.currentPage

            // The when has no else branch, so an id that matches no branch does nothing.
            when(fnType){
                // Ids 1 and 4 call the tab's touch end and touch start handlers with coordinates
                // (0,0).
                1 ->  it.onTouchEnd(0f,0f)
                2 -> it.handleBackPress()
                10 -> it.goForward()
                3 -> it.loadCurrentUrl()
                4 -> it.onTouchStart(0f,0f)
                7 -> it.getContentFragment()?.onReload()
                8 -> it.getContentFragment()?.delWp(-1)
                17 -> {
                    it.finish()
                }
                16->{
                    var url = "呐，安利给你一款很好用的APP：M浏览器 http://app.example"
                    // The fixed share text is used for any page that is not a WebPage; a WebPage
                    // shares its PAGE_URL instead.
                    if(page is WebPage)
                        url = page.PAGE_URL
                    DimenUtils.share(it.ctx,null,url)
                }
                11->{
                    Mg.loadAsync(":bookmark")
                }
                44->{
                    Mg.loadAsync("dia:ua")
                }
                39->{
                    Mg.loadAsync("m:${App.getStringRes(R.string.扩展)}")
                }
                50 ->{
                    Mg.loadAsync("dia:script")
                }
                18 -> Mg.loadAsync(":setup")
                24->{
                    // return@withBrowserTab exits only the lambda, after the user sees the
                    // unsupported-page notice. The route string that follows carries both the url
                    // and the page's PAGE_SIGN as lp.
                    if(page !is WebPage) {
                        App.echo(App.getStringRes(R.string.该页面不支持))
                        return@withBrowserTab
                    }

                    val pageUrl = page.PAGE_URL
                    val pageStr = "m:website?url=${pageUrl}&lp=${page.PAGE_SIGN}"
                    Mg.loadAsync(pageStr)

                }
                19->{
                    // Chooses the web view to translate. A WebPage with a null mWeb exits
                    // silently, and a ReaderPage passes its mWeb through. Any other page,
                    // including a null one, opens a FanyiDialog with the tag "fanyi" instead.
                    val mWeb = if (page is WebPage) {
                        page.mWeb?:return@withBrowserTab
                    } else if(page is ReaderPage){
                        page.mWeb
                    } else {
                        FanyiDialog().showIn(it.ctx.supportFragmentManager,"fanyi")
                        return@withBrowserTab
                    }
                    WebUtils.translate(mWeb)
                }
                43->  Mg.loadAsync("m:e2")
                21->{
                    // Enters withBrowserTab again and reads f.currentPage rather than the captured
                    // page.
                    App.withBrowserTab { f->
                        if(f.currentPage is WebPage)
                            Mg.loadAsync("m:code?lp=${f.currentPage?.PAGE_SIGN}")
                        else App.echo(App.getStringRes(R.string.该页面不支持))
                    }
                }
                23->   it.currentPage?.addBookmark()
                40 -> {
                    // The setting is flipped first and the page is reloaded afterwards; when the
                    // page is null, only the setting changes.
                    AppConfigUtils.setNoPicMode(!AppConfigUtils.noPicMode)
                    page?.onReload()
                }
                27->{
                    if(page !is WebPage) {
                        App.echo(App.getStringRes(R.string.该页面不支持))
                        return@withBrowserTab
                    }

                    val mWeb = page.mWeb
                    mWeb ?: return@withBrowserTab

                    // getHtml delivers the markup through a callback. The markup is converted to a
                    // temporary sign on App's fixed thread, then showPage is posted back with
                    // runOnUi.
                    mWeb.getHtml { html ->
                        App.runOnFixedThread {
                            val newTmpSign= Mg.newTmpSign(html)

                            val oldSign = page.PAGE_SIGN

                            val url = page.url

                            val readerPage = ReaderPage()
                            // Arguments must be assigned before requireArguments is called,
                            // because Fragment.requireArguments throws IllegalStateException when
                            // arguments are null.
                            readerPage.arguments = Bundle()
                            // The ReaderPage receives the source page's sign under "page", its url
                            // under "url" and the sign of the fetched html under "code".
                            readerPage.requireArguments().putString("page",oldSign)
                            readerPage.requireArguments().putString("url",url)
                            readerPage.requireArguments().putString("code",newTmpSign)


                            App.runOnUi { it.showPage(readerPage) }
                        }
                    }
                }
                41-> {
                    // A value of 1 becomes 2; any other value, including 0 and 2, becomes 1.
                    if(AppConfigUtils.nightMode == 1)
                        AppConfigUtils.setNightMode(2)
                    else
                        AppConfigUtils.setNightMode(1)
                }
                14->{
                    // Type 0 opens the built-in download route, and types 1 and 2 launch an
                    // external app by explicit package and class name. Any other value does
                    // nothing.
                    when(AppConfigUtils.downloaderType){
                        0-> Mg.loadAsync(":download")
                        1-> {
                            // If the target app is missing, startActivity throws and execution
                            // lands in the catch block. The user then sees the error text with
                            // NAME replaced, and the download dialog route opens as a fallback.
                            try {
                                val i = Intent()
                                i.setClassName(
                                    "idm.internet.download.manager.plus",
                                    "idm.internet.download.manager.MainActivity")
                                it.startActivity(i)
                            }catch (e:Exception){
                                DiaUtils.showText(App.getStringRes(R.string.openDownloadManagerError).replace("NAME","IDM"))
                                Mg.loadAsync("dia:download")
                            }
                        }
                        2->{
                            try {
                                val i = Intent()
                                i.setClassName(
                                    "com.dv.adm",
                                    "com.dv.get.Main")
                                it.startActivity(i)
                            }catch (e:Exception){
                                DiaUtils.showText(App.getStringRes(R.string.openDownloadManagerError).replace("NAME","ADM"))
                                Mg.loadAsync("dia:download")
                            }
                        }
                    }


                }
                12->{
                    Mg.loadAsync(":history")
                }
                47->{
                    Mg.loadAsync("m:userdata")
                }
                42-> {
                    // After the flag is flipped, the whole tab is refreshed instead of only the
                    // current page.
                    AppConfigUtils.setFullMode(!AppConfigUtils.enableFullMode)
                    it.refreshAll()
                }
                35-> {
                    // Switching off is direct, while switching on goes through
                    // ExtendUtils.requireAdBlockPlugin, whose callback is empty here.
                    if (AppConfigUtils.adBlockEnabled) {
                        AppConfigUtils.setAdBlock(false)
                    }
                    else {
                        ExtendUtils.requireAdBlockPlugin { }
                    }
                }
                36 -> {
                    AppConfigUtils.setNoRecordMode(!AppConfigUtils.noRecordMode)
                    // The message is built from noRecordMode as read after setNoRecordMode,
                    // choosing between the on and off strings.
                    App.echo("${if (AppConfigUtils.noRecordMode) App.getStringRes(R.string.开启) else App.getStringRes(R.string.关闭)} ${App.getStringRes(R.string.无痕模式)}")
                }
                32->{
                    // Selects the page type from the prefix of homeUrl. "m:home" gives a blank
                    // HomePage. "m:video" goes through Mg.createPage and falls back to HomePage.
                    // Any other "m:" url gives a LocalPage, and a plain url goes through
                    // createPage and falls back to a WebPage. The two specific prefixes must be
                    // tested before the generic "m:" test, otherwise "m:home" would become a
                    // LocalPage.
                    val url = AppConfigUtils.homeUrl
                    val newPage = if (url.startsWith("m:home")) {
                        HomePage.newInstance("")
                    } else if (url.startsWith("m:video")) {
                        Mg.createPage(url, "", false) ?: HomePage.newInstance("")
                    } else if (url.startsWith("m:")){
                        val pageT = LocalPage()
                        pageT.arguments = Bundle()
                        pageT.requireArguments().putString("url",url)
                        pageT
                    } else Mg.createPage(url, "", false) ?: WebPage.create(url, "", 0, "")

                    it.showPage(newPage,true)
                    App.echo(App.getStringRes(R.string.新窗口))
                }
                34->{
                    AppConfigUtils.setShipPingXuanFu(!AppConfigUtils.enShipPingXuanFu)
                    App.echo("${if (AppConfigUtils.enShipPingXuanFu) App.getStringRes(R.string.开启) else App.getStringRes(R.string.关闭)} ${App.getStringRes(R.string.悬浮视频)}")
                }
                37->{
                    val pageUrl = page?.PAGE_URL?:""
                    // b is the target PC-mode state, the inverse of the current one.
                    val b = !AppConfigUtils.enablePcMode
                    // If the url is unchanged, the page reloads itself. If the url differs, only a
                    // WebPage reloads at that url; other pages do nothing.
                    val back : (String) -> Unit = {
                        if(pageUrl == it){
                            page?.onReload()
                        }
                        else{
                            if(page is WebPage)
                                page.reload(it)
                        }
                    }

                    var hostName:String = ""
                    if(!StringUtils.isEmpty(pageUrl)){
                        hostName = if(pageUrl.contains("://")) StringUtils.substringAfterFirst(pageUrl,"://")?:pageUrl else pageUrl
                        hostName = if(hostName.contains("/")) StringUtils.substringBeforeFirst(hostName,"/")?:hostName else hostName
                        hostName = if(hostName.contains(":")) StringUtils.substringBeforeFirst(hostName,":")?:hostName else hostName
                    }


                    // only ask when an http page's host does not already fit the new mode
                    if(!pageUrl.startsWith("http") || (b&&!hostName.startsWith("m.")) || (!b && hostName.startsWith("m."))) {
                        AppConfigUtils.setPcMode(b)
                        back(pageUrl)
                    }
                    else{
                        // Example: switching to PC mode on "m.example.com" comes here.
                        // AppConfigUtils is not updated in this branch; Widget.setPcMode receives
                        // b, the host, back and the url.
                        Widget.setPcMode(b, hostName, back = back, url = pageUrl)
                    }

                }

                33->{
                    it.navigateBackOrHide()
                }
                45->{
                    Widget.touping("","")
                }
                46->Mg.loadAsync("m:about")
                25->{
                    // The logcat route carries the current page's PAGE_SIGN. When there is no
                    // page, the template inserts the text "null".
                    App.withBrowserTab { f ->
                        Mg.loadAsync("m:logcat?lp=${f.currentPage?.PAGE_SIGN}")
                    }
                }
                49->Mg.loadAsync("m:e3debug")
                48->Mg.loadAsync("m:e3help")
                28->{
                    // Find-in-page runs only for a WebPage; other pages are ignored without a
                    // notice, unlike id 38.
                    if(page is WebPage){
                        WebUtils.findInPage(page.ctx, page)
                    }

                }
                38->{
                    if(page is WebPage) {
                        page.openElementDebugMode(true)
                    }
                    else App.echo(App.getStringRes(R.string.该页面不支持))
                }
            }
        }
    }

    /**
     * Scans items linearly and returns the imgId of the first entry with that id, or 0 when no
     * entry has it. Ids 32, 33 and 46 are handled by open but not registered in items, so
     * imgIdOf(32) returns 0.
     */
    fun imgIdOf(
        id:Int
    ):Int{
        for(item in items){
            if(item.id == id)
                return item.imgId
        }
        return 0
    }
}
