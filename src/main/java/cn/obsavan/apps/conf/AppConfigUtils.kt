/*
 * Holds the app's user settings as one process-wide object whose properties are seeded from
 * SetupPrefs storage when the object is first touched. Properties with a custom setter write
 * through to storage on every assignment. Properties with a private setter change only through a
 * matching setX method, which usually skips unchanged values and may then refresh tabs, the theme
 * or the main activity. get()-only values reread storage on each access, while properties with
 * none of these keep their load-time value and do not persist when assigned.
 */
package cn.obsavan.apps.conf

import android.os.Build

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.utils.DimenUtils

import org.litepal.LitePal

object AppConfigUtils: SetupPrefs() {

    /**
     * Kept only in memory and starts false on every load; setAdBlock sets it, while the plugin's
     * own enable flag lives in the LitePal row it updates.
     */
    var adBlockEnabled = false
        private set

    /** Whether the ad-block plugin has been installed. */
    /** Pages keep their content above the navigation bar. */
    val bottomNavPadding get() = getBoolean2("bottomNavPadding", false)

    /**
     * Write-through pattern: the setter updates the field first, then stores the same key, so
     * later reads come from the field rather than from storage.
     */
    var extraFlag = getBoolean2("extraFlag", false)
        set(value) { field = value; putBoolean("extraFlag", value) }
    var gestureSwitchSearch = getBoolean2("同时搜索时手势切换", true)
        set(value) { field = value; putBoolean("同时搜索时手势切换", value) }
    var soSearchTipsLite = getBoolean2("so提示搜索剪辑版内容", true)
        set(value) { field = value; putBoolean("so提示搜索剪辑版内容", value) }

    var openSearchTips = getBoolean2("openSearchTips", true)
        set(value) { field = value; putBoolean("openSearchTips", value) }

    var msoListPosition = getInt2("msoListPosition", 0)
        set(value) { field = value; putInt("msoListPosition", value) }

    var hdyinchangdaohanglan = getBoolean2("hdyinchangdaohanglan", false)
        private set

    /**
     * Reads the same stored key as navbarTransparent below, and nothing in this object writes that
     * key, so both hold the value loaded when the object was first used.
     */
    var navbarTransparentPref = getBoolean2("navbarTransparent", false)
        private set
    private var initialNavbarAutoColor = getBoolean2("navbarAutoColor", false)

    var webTextSize = getInt2("webTextSize", 100)
        set(value) { field = value; putInt("webTextSize", value) }

    var enableHardwareAccelerated = getBoolean2("enableHardwareAccelerated", false)
        private set

    /**
     * No custom setter, so assigning this changes only the in-memory value and the stored key
     * keeps its old content; the same holds for the other plain var properties here.
     */
    var qiepianshibiehengshuping = getBoolean2("video识别横竖屏", true)

    var jiemamoshitag = getInt2("视频解码方式", 0)
    var qiepianhuamian = getInt2("视频画面", 0)


    /**
     * Changed only through setVideoPlayMode, which stores the value even when it is unchanged.
     */
    var VideoPlayMode = getInt2("VideoPlayMode", 0)
        private set

    /**
     * Speeds are kept as strings such as "1.0" and "3.0", so callers get the raw text.
     */
    var videoSpeed = getString2("videoSpeed", "1.0")
        set(value) { field = value; putString("videoSpeed", value) }


    var videoLongSpeed = getString2("videoLongSpeed", "3.0")
        private set

    var enableThirdUrl = getBoolean2("enableThirdUrl", true)
        set(value) { field = value; putBoolean("enableThirdUrl", value) }
    var enablePcMode = getBoolean2("enablePcMode", false)
        private set
    var noPicMode = getBoolean2("noPicMode", false)
        private set
    var noRecordMode = getBoolean2("noRecordMode", false)
        private set
    var enableJavascript = getBoolean2("enableJavascript", true)
        set(value) { field = value; putBoolean("enableJavascript", value) }
    var enableThirdCookie = getBoolean2("enableThirdCookie", true)
        set(value) { field = value; putBoolean("enableThirdCookie", value) }
    var enableSSLSafeCheup = getBoolean2("enableSSLSafeCheup", false)
        set(value) { field = value; putBoolean("enableSSLSafeCheup", value) }

    var neimianbuju = getBoolean2("功能界面窗口化", false)
    var enableDownRefresh = getBoolean2("enableDownRefresh", false)
        set(value) { field = value; putBoolean("enableDownRefresh", value) }
    var enable_plugin_extend = getBoolean2("enable_plugin_extend", true)
        set(value) { field = value; putBoolean("enable_plugin_extend", value) }
    var navbarTransparent = getBoolean2("navbarTransparent", false)
    var enableFullMode = getBoolean2("enableFullMode", false)
        private set
    var hideHomePageTag = getBoolean2("hideHomePageTag", false)

    var pageAnim = getInt2("pageAnim", 0)
        private set

    var pageTouchMode = getInt2("pageTouchMode", 0)
        private set

    var cachePageSize = getInt2("cachePageSize", 5)
        private set

    var enLanJieTiShi = getBoolean2("enLanJieTiShi", true)
        set(value) { field = value; putBoolean("enLanJieTiShi", value) }
    var enuserad = getBoolean2("enuserad", true)
        set(value) { field = value; putBoolean("enuserad", value) }

    var webviewCore = getInt2("webviewCore", 0)
        private set

    var enShipPingXuanFu = getBoolean2("enShipPingXuanFu", false)
        private set

    var longSearchJumpWindow = getBoolean2("longSearchJumpWindow", true)
        private set

    var statebarAutoColor = getBoolean2("statebarAutoColor", true)
        set(value) { field = value; putBoolean("statebarAutoColor", value) }

    var navbarAutoColor = getBoolean2("navbarAutoColor", false)
        set(value) { field = value; putBoolean("navbarAutoColor", value) }

    /**
     * get()-only: reread from storage on every access, so a value written by a setX method shows
     * up without reloading this object.
     */
    val clickRecord2Search get() = getBoolean2("clickRecord2Search", true)
    val clickNullContentExitSearch get() = getBoolean2("clickNullContentExitSearch", true)

    var downloadThreadSize = getInt2("downloadThreadSize", 1)
        private set
    var homeUrl = getString2("homeUrl", "m:home")
        private set

    var enXFAD = getBoolean2("enXFAD", false)

    var enLiuMangLanJie = getBoolean2("enLiuMangLanJie", false)

    /**
     * Yields -1 when no theme has been stored; setTheme writes it and nothing caches it here.
     */
    val theme get() = getInt2("theme", -1)

    val downloaderType get() = getInt2("downloaderType", 0)

    val homeSwipeUp get() = getString2("主页上滑功能", "")
    val homeSwipeDown get() = getString2("主页下滑功能", "M.搜索()")

    val nightMode get() = getInt2("yejianmoshi", 0)

    /**
     * Resolution order: below Android Q the app's real package name is returned whatever is
     * stored. Otherwise an empty stored value yields one of seven hard-coded package names, picked
     * anew on every read, the value "default" yields the real package name, and any other value is
     * returned as stored.
     */
    val fakePackageName: String
        get(){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
                return App.getContext().packageName
            }

            val packName = getString2("伪装包名", "")
            if(packName.isEmpty()) {
                // No package configured: pick a random common browser package
                val packages = listOf(
                    "com.UCMobile",
                    "mark.via",
                    "com.android.chrome",
                    "com.mmbox.xbrowser",
                    "com.qihoo.contents",
                    "com.lenovo.browser",
                    "com.uop.app"
                )
                return  packages[DimenUtils.randomInt(0, packages.size - 1)]
            } else {
                if(packName == "default")
                    return App.getContext().packageName
            }
            return packName
        }

    /**
     * Stores only, with no field to update; fakePackageName rereads storage, so the next read sees
     * the new value.
     */
    fun setFakePackageName(v: String) {
        putString("伪装包名", v)
    }

    /**
     * An unchanged value does nothing; a change updates the field, stores it and calls onReload on
     * App.themeConf2, skipped when that is null.
     */
    fun setFullMode(v: Boolean) {
        if (enableFullMode == v) {
            return
        }
        enableFullMode = v
        putBoolean("enableFullMode", v)
        App.themeConf2?.onReload()
    }

    fun setNoRecordMode(v: Boolean) {
        if (noRecordMode == v) {
            return
        }
        noRecordMode = v
        putBoolean("noRecordMode", v)
    }

    /**
     * No early return: the key is always stored before the field, and only turning it off calls
     * refreshAll through App.withBrowserTab; turning it on refreshes nothing.
     */
    fun setHdyinchangdaohanglan(vhdyinchangdaohanglan: Boolean) {
        putBoolean("hdyinchangdaohanglan", vhdyinchangdaohanglan)
        hdyinchangdaohanglan = vhdyinchangdaohanglan
        if (!vhdyinchangdaohanglan) {
            App.withBrowserTab { it.refreshAll() }
        }
    }


    fun setPcMode(v: Boolean) {
        if (enablePcMode == v) {
            return
        }
        enablePcMode = v
        putBoolean("enablePcMode", v)
    }


    fun setAdBlock(v: Boolean) {
        // Updates the first extension row matching the fixed type, author and sign and saves its
        // enable flag; if no row matches, only the in-memory adBlockEnabled changes.
        LitePal.where("type=4 and author=? and sign=?","admin","ADBLOCKZZIIOOADBLOCK").findFirst(KuoZhanSql::class.java)?.run {
            this.enable = v
            save()
        }
        adBlockEnabled = v
    }

    /**
     * Like setPageTouchMode, a change is stored and then refreshAll is called through
     * App.withBrowserTab; an unchanged value triggers no refresh.
     */
    fun setPageAnim(v: Int) {
        if (pageAnim == v) {
            return
        }
        pageAnim = v
        putInt("pageAnim", v)
        App.withBrowserTab{ it.refreshAll() }
    }


    fun setPageTouchMode(v: Int) {
        if (pageTouchMode == v) {
            return
        }
        pageTouchMode = v
        putInt("pageTouchMode", v)
        App.withBrowserTab{ it.refreshAll() }
    }

    fun setNoPicMode(v: Boolean) {
        if (noPicMode == v) {
            return
        }
        noPicMode = v
        putBoolean("noPicMode", v)
    }

    /**
     * No cached field and no change check: stores the value, then calls refreshFp when
     * runWithActivity hands over a MainActivity; theme rereads the key, so it reflects this at
     * once.
     */
    fun setTheme(w : Int) {
        putInt("theme", w)
        App.runWithActivity{
            if(it is MainActivity)
                it.refreshFp()
        }
    }


    fun setWebviewCore(core : Int) {
        if (webviewCore == core) {
            return
        }
        webviewCore = core
        putInt("webviewCore", core)
        // Only core 1 has a side effect: if AppData.x5Enabled is false, enableX5WebView is called
        // with the activity from runWithActivity and an empty callback; any other value is just
        // stored.
        if (core == 1) {
            if (!AppData.x5Enabled) {
                App.runWithActivity {
                    AppData.enableX5WebView(it) {

                    }
                }
            }
        }

    }

    fun setShipPingXuanFu(v : Boolean) {
        if (enShipPingXuanFu == v) {
            return
        }
        enShipPingXuanFu = v
        putBoolean("enShipPingXuanFu", v)
        // Turning the option off calls FloatPlayerUtils.exit(); turning it on starts nothing.
        if (!v) {
            FloatPlayerUtils.exit()
        }
    }

    fun setVideoPlayMode(v : Int) {
        VideoPlayMode = v
        putInt("VideoPlayMode", v)
    }

    fun setHomeSwipeUp(v : String) {
        putString("主页上滑功能", v)
    }

    fun setHomeSwipeDown(v : String) {
        putString("主页下滑功能", v)
    }


    fun setHomeUrl(v : String) {
        if (homeUrl == v) {
            return
        }
        homeUrl = v
        putString("homeUrl", v)
    }

    /**
     * Mirrors setTheme: stores the mode under its own key, then calls applyNightMode on a
     * MainActivity; nightMode rereads that key on each access.
     */
    fun setNightMode(t : Int) {
        putInt("yejianmoshi", t)

        App.runWithActivity{
            if(it is MainActivity)
                it.applyNightMode()
        }
    }


}
