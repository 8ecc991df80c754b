package cn.obsavan.apps.data

import android.app.Activity
import android.os.Environment
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.PrefsStore
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.apps.utils.VersionUtils
import com.tencent.smtt.sdk.QbSdk
import com.umeng.commonsdk.UMConfigure
import java.io.File

/**
 * Process-wide state: screen size, the app's folders, search engine templates, user agents and
 * the night flag. init runs the start's set-up once the first activity is ready.
 */
object AppData {

    @JvmStatic
    val instance: AppData get() = this

    @JvmField var screenWidth = 0
    @JvmField var screenHeight = 0
    @JvmField var statusBarHeight = 0
    @JvmField var minPopupWidth = 0

    /** True while the night look is in force. */
    @JvmField var nightMode = false
    @JvmField var debugMode = false
    @JvmField var x5Enabled = false
    @JvmField var busyState = 0
    @JvmField var lockState = 0

    var engineSg = "https://wap.sogou.com/web/searchList.jsp?keyword=%s"
    var engineBd = "https://m.baidu.com/s?word=%s"
    var engineTt = "https://m.toutiao.com/search/?keyword=%s"
    var engineDf = ""

    /** Settings of the extension pages, kept in the "config_extend" preferences. */
    val extendConfig = PrefsStore("config_extend")

    private fun dir(path: String): String {
        val f = File(path)
        if (!f.exists()) f.mkdirs()
        return f.absolutePath + "/"
    }

    val rootDir: String get() = dir((App.getContext().getExternalFilesDir(null) ?: App.getContext().filesDir).absolutePath)
    val filesDir: String get() = dir(App.getContext().filesDir.absolutePath)
    val dataPath: String get() = dir(rootDir + "data")
    val tmpDir: String get() = dir(rootDir + "tmp")
    val cacheDir: String get() = dir(App.getContext().cacheDir.absolutePath)
    val imageCacheDir: String get() = dir(cacheDir + "img")
    val downloadDir: String get() = dir(rootDir + "download")
    val adblockDir: String get() = dir(rootDir + "adblock")
    val webScriptDir: String get() = dir(rootDir + "webscript")
    val extensionDir: String get() = dir(rootDir + "extend")
    val sdcardPath: String get() = Environment.getExternalStorageDirectory().absolutePath + "/"

    /** The folder of one installed extension. */
    @JvmStatic
    fun getExtensionDir(id: Any?): String = dir(extensionDir + id)

    /** The user agent the web pages send; empty for the WebView's own. */
    var webviewUa: String
        get() = SetupPrefs.getString2("webviewUa", "")
        set(value) = SetupPrefs.putString("webviewUa", value)

    var pcModeUa: String
        get() = SetupPrefs.getString2("pcModeUa", PC_UA)
        set(value) = SetupPrefs.putString("pcModeUa", value)

    /** What the WebView reports of itself, stored by the first web page. */
    var webviewCoreUa: String?
        get() = SetupPrefs.getString2("webviewcoreua", null)
        set(value) = SetupPrefs.putString("webviewcoreua", value)

    val webviewDefaultUa: String get() = webviewCoreUa ?: System.getProperty("http.agent") ?: PC_UA

    private const val PC_UA =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"

    private var started = false

    /**
     * Measures the screen; the first call also runs the first-run and upgrade set-up, loads the
     * plug-ins and the ad rules.
     */
    @JvmStatic
    fun init(activity: Activity) {
        val dm = activity.resources.displayMetrics
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        minPopupWidth = (dm.density * 300).toInt()
        val res = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (res > 0) statusBarHeight = activity.resources.getDimensionPixelSize(res)
        if (started) return
        started = true
        VersionUtils.inin()
        PluginUtils.loadAll()
        AdManager.inin()
    }

    /** Starts the analytics SDK once the user has accepted the terms. */
    @JvmStatic
    fun initUmeng(activity: Activity) {
        UMConfigure.init(activity.applicationContext, "YOUR_UMENG_APP_KEY",
            App.getStringRes(cn.obsavan.jusou.R.string.laiyuan), UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    /** Loads the X5 web core; onReady gets whether it is usable. */
    @JvmStatic
    fun enableX5WebView(activity: Activity, onReady: (Boolean) -> Unit) {
        QbSdk.initX5Environment(activity.applicationContext, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}
            override fun onViewInitFinished(ok: Boolean) {
                x5Enabled = ok
                onReady(ok)
            }
        })
    }
}
