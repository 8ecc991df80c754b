/*
 * Holds the settings a web page is loaded with: JavaScript, cookies, ad blocking, images, user
 * agent, gestures and more. reloadDefaultSetup copies the app-wide settings into the fields.
 * reloadConfig first sets loadMode to 0, which runs reloadDefaultSetup. It then applies the stored
 * record for the URL's host and switches ad blocking off for a fixed list of URL prefixes. Setting
 * loadMode to 1 instead forces a restricted preset. Setting url can turn off touch-back handling
 * for map sites.
 */
package cn.wellalix.page.web.c

import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.UrlHelper
import org.litepal.LitePal

/**
 * Fields start with hard-coded values until reloadDefaultSetup or reloadConfig replaces them with
 * app settings.
 */
class WebConfigItem{
    /**
     * 通用
     */

    var userAgent : String? = null

    /**
     * 允许安全链接检测
     */
    var enableSSLSafeCheup = false
    /**
     * JavaScript启用
     */
    var enableJavascript = true
    /**
     * 第三方Cookie
     */
    var enableThirdCookie = true
    /**
     * 无图模式
     */
    var enableNoPic = false
    /**
     * 隐身模式
     */
    var invisible = false
    /**
     * 启用脚本扩展
     */
    var enableScript = true
    /**
     * 夜间模式
     */
    var nightMode = true
    /**
     * PC模式
     */
    var enablePcMode = false
    /**
     * 加载模式
     */
    var loadMode = 0
        set(value) {
            // The new mode is stored before the preset is applied. Values other than 0 and 1 only
            // store the number and change no flags.
            field = value
            when(value){
                0->{
                    // Mode 0 reapplies the app-wide defaults, so any per-site changes made earlier
                    // are overwritten.
                    reloadDefaultSetup()
                }
                // Mode 1 turns most features off and turns invisible on. userAgent, enablePcMode
                // and enableSwipeRefresh are left as they were.
                1->{
                    enableJavascript = true
                    enableThirdAppOpen = false
                    enableThirdCookie = true
                    enableSSLSafeCheup = false
                    enableNoPic = false
                    invisible = true
                    enableAdblock = false
                    enableLM = false
                    enableDownload = false
                    enableThirdAppOpen = false
                    enableTouchBack = false
                    enableScript = false
                    canJumpNewPage = false
                }
            }
        }

    var url : String? = null
        set(value) {
            field = value
            // The check runs only while enableTouchBack is true, so once it is false no later url
            // turns it back on. For example, "map.x.com" sets it to false, and so does any url
            // whose top domain is amap.com.
            if (enableTouchBack){
                if (value == null) return
                enableTouchBack = !(value.startsWith("map.") || value.startsWith("ditu.") || UrlHelper.secondary.getTopDomain(value) == "amap.com")
            }
        }

    /**
     * 去广告
     */

    var enableAdblock = false
    var enableXF = false
    //下载
    var enableDownload = false
    /**
     * 启用自动翻译
     */
    var enableAutoFanyi = false
    /**
     * 启用浮窗翻译
     */
    var enableFanyi = false
    /**
     * 启用添加加载缓存
     */
    var enableLoadCache = false
    /**
     * 启用Lm
     */
    var enableLM = false
    /**
     * 启用手势接管
     */
    var enableTouchBack = true
    /**
     * 启用第三方打开链接
     */
    var enableThirdAppOpen = false
    /**
     * 允许跳转新页面
     */
    var canJumpNewPage = false

    /**
     * 记住表单
     */
    var enableSaveFormData = false

    /**
     * 启用下拉刷新
     */
    var enableSwipeRefresh = false

    /**
     * 重加载默认配置
     */
    fun reloadDefaultSetup():WebConfigItem{

        // Fields not assigned here, such as enableTouchBack, canJumpNewPage, enableLoadCache, the
        // translation flags and enableSaveFormData, keep their current values. So after switching
        // from mode 1 back to 0, enableTouchBack and canJumpNewPage stay false.
        enableJavascript = AppConfigUtils.enableJavascript
        enableScript = PluginUtils.webScriptEnabled
        enableThirdCookie = AppConfigUtils.enableThirdCookie
        enableSSLSafeCheup = AppConfigUtils.enableSSLSafeCheup
        enableNoPic = AppConfigUtils.noPicMode
        enablePcMode = AppConfigUtils.enablePcMode
        invisible = AppConfigUtils.noRecordMode
        enableAdblock = AppConfigUtils.adBlockEnabled
        enableLM = AppConfigUtils.enLiuMangLanJie
        enableXF = AppConfigUtils.enXFAD
        // Downloads are switched on whatever the app settings say.
        enableDownload = true
        enableThirdAppOpen = AppConfigUtils.enableThirdUrl
        enableSwipeRefresh = AppConfigUtils.enableDownRefresh

        userAgent = AppData.webviewUa

        return this
    }

    /**
     * 重加载配置
     */
    fun reloadConfig(url:String?):WebConfigItem{
        // If no host can be taken from the url, the method returns at once and the current
        // settings are left untouched.
        val host = UrlHelper.secondary.getHost(url) ?: return this
        // Resets to the app-wide defaults before the site overrides, so overrides from a
        // previously loaded site do not carry over.
        loadMode = 0
        // Only the first record matching the host is used. Each site flag can only disable a
        // feature or switch on noPic, pcMode or invisible; a false flag leaves the default in
        // place.
        LitePal.where("host=?",host).findFirst(WebsiteSql::class.java)?.let {
            // An empty stored ua keeps the default user agent.
            if (!StringUtils.isEmpty(it.ua)) {
                userAgent = it.ua
            }
            if (it.disableAdblock) {
                enableAdblock = false
            }
            if (it.noPic) {
                enableNoPic = true
            }
            if (it.disableScriptExtend) {
                enableScript = false
            }
            if (it.disableJavascript) {
                enableJavascript = false
            }
            if (it.disableOpenThirdApp) {
                enableThirdAppOpen = false
            }
            if (it.pcMode) {
                enablePcMode = true
            }
            if (it.disAppTouch) {
                enableTouchBack = false
            }
            if (it.invisible) {
                invisible = true
            }
        }

        // 以下站点不启用去广告
        val a = listOf(
                "https://wap.sogou.com",// 搜狗搜索
                "https://quark.sm.cn/",// UC搜索
                "https://m.baidu.com/s",// 百度
                "https://m.toutiao.com/",// 头条
                "https://7cc7cc.com/"
        ).any { url!!.startsWith(it) }

        // This runs after the site record, so for these prefixes ad blocking is off even when the
        // app settings and the site record both leave it on.
        if (a) {
            enableAdblock = false
        }
        return this
    }
}
