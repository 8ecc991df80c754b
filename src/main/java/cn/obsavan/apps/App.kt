/*
 * Runs the process-wide Application: onCreate stores it as a singleton, builds three background
 * executors and sets up the database, the toast context, the WebView data directory, analytics
 * pre-init, the download singleton and crash reporting. The companion's helpers reach state
 * through getInstance2, so they throw IllegalStateException if used before onCreate assigns
 * instance. UI helpers such as echo, runWithActivity, updataLv and openLinkManager act only while
 * a HostContext registered through setActivity exists and is not destroyed; otherwise they drop
 * the work silently. Off the main thread they move onto it through that host's runOnUiThread.
 */
package cn.obsavan.apps

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast
import androidx.multidex.MultiDexApplication
import app.task.AndroidDetector
import app.task.Callback
import app.task.ContextExecutor
import app.task.DirectExecutor
import app.task.MainThreadExecutor
import app.tasks.HostContext
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R
import cn.obsavan.theme.app.Fp
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.DownloadUtils
import com.umeng.commonsdk.UMConfigure
import androidx.core.content.ContextCompat
import crash.CrashReporter
import crash.MainThreadTask
import crash.UncaughtHandler
import com.liulishuo.okdownload.OkDownload
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import org.litepal.LitePal
import toast.ToastUtils2

class App : MultiDexApplication(){
    companion object{
        /**
         * Delegates.notNull makes any read before onCreate's assignment throw instead of returning
         * null.
         */
        private var instance: App by Delegates.notNull()
        fun getInstance2(): App {
            return instance
        }

        @JvmStatic
        fun getContext(): Context {
            return getInstance2().baseContext
        }

        fun echoResource(res:Int){
            echo(getContext().getString(res))
        }

        fun echo(msg: String?) {
            if(TextUtils.isEmpty(msg) || TextUtils.isEmpty(" ".replace(msg!!.replace("\\s".toRegex(), ""),""))) return
            // Cancelling the previous toast first means rapid calls replace the shown message
            // instead of queuing behind it; the new toast is built from the weak context reference
            // set in onCreate.
            runWithActivity {
                val current = ToastUtils2.toast
                if (current != null) {
                    current.cancel()
                    ToastUtils2.toast = null
                }
                val newToast = Toast.makeText(ToastUtils2.contextRef.get(), msg, Toast.LENGTH_SHORT)
                ToastUtils2.toast = newToast
                newToast.show()
            }
        }

        val themeConf2: Fp?
		get() {
			return getInstance2().themeConfig
		}

        fun getColor(res:Int): Int{
            // Prefers the registered host and falls back to the application context when none is
            // set.
            val c = getAc() ?: getContext()
            return ContextCompat.getColor(c, res)
        }

        fun getDimensionPixelSize(res:Int): Int{
            // getDimension returns a float in pixels that toInt truncates, unlike
            // Resources.getDimensionPixelSize, which rounds; for example 10.7px yields 10 here.
            return getContext().resources.getDimension(res).toInt()
        }

        fun getStringRes(res:Int): String{
            return getContext().getString(res)
        }

        // 把参数用逗号拼接到一个局部字符串中，结果未被使用
        fun joinArgs(vararg numbers: Any?) {
            var sum = ""
            for (number in numbers) {
                if(number != null) {
                    if (number is Array<*>) {
                        for (i in number.indices) {
                            sum += ("," + number[i])
                        }
                    } else {
                        sum += ("," + number)
                    }
                }
            }
        }

        fun getAc(): HostContext? {
            return getInstance2().activity
        }
        fun setActivity(a: HostContext) {
            getInstance2().activity = a
        }

        fun runWithActivity(l: (HostContext) -> Unit) {
            // Dropped silently when no host is registered or it has been destroyed, so callers get
            // no signal that l did not run.
            if (getAc() == null || getAc()!!.isDestroyed) return
            // On the main thread l runs inline; otherwise it is posted, and getAc is read again
            // when the posted block runs, so it may be a different host than the one checked.
            if (DimenUtils.isMainThread()) l(getAc()!!) else getAc()?.runOnUiThread {
                l(getAc()!!) }
        }

        /**
         * Listeners stay registered for the process lifetime, because this class has no way to
         * remove them.
         */
        private val refreshListeners = ArrayList<(HostContext) -> Unit>()

        /** Run by updataLv, when data changed elsewhere (a restore, say) and lists must redraw. */
        fun addRefreshListener(l: (HostContext) -> Unit) {
            refreshListeners.add(l)
        }

        fun updataLv() {
            // Each listener goes through runWithActivity separately, so all of them are skipped
            // when no live host exists.
            refreshListeners.forEach { runWithActivity(it) }
        }

        /** "#链接管理": open, open in the background or copy the given address. */
        fun openLinkManager(url: String) = runWithActivity { ctx ->
            cn.obsavan.apps.utils.DiaUtils.showRadioStrings(0f, 0f, {
                // Indexes 0 and 1 match the first two option labels below; any other index copies
                // the address.
                when (it) {
                    0 -> cn.obsavan.apps.luyou.Mg.openUrl(url, "", true)
                    1 -> cn.obsavan.apps.luyou.Mg.openUrl(url, "", true, true)
                    else -> DimenUtils.copyText(ctx, url)
                }
            }, getStringRes(R.string.打开), getStringRes(R.string.后台打开), getStringRes(R.string.复制链接))
        }

        /** An object kept in the shared memory store under key, if any. */
        fun getjObj(key: String): Any? = com.blankj.utilcode.util.CacheMemoryStaticUtils.get(key)

        fun runOnListThread(a: () -> Unit) {
            // Queues on nEasyThreadList, an executor separate from nEasyThread even though both
            // are built with the same arguments.
            getInstance2().nEasyThreadList.execute {
                a()
            }
        }

        fun runOnSingleThread(l: () -> Unit) {
            getInstance2().nEasyThread.execute {
                l()
            }
        }

        fun runOnFixedThread(l: () -> Unit) {
            val fixedThread = getInstance2().nEasyThread2
            // Each call installs a fresh LogPrinter as the callback on the executor's state before
            // queuing, so errors passed to that callback get their stack traces printed.
            fixedThread.obtainState().callback = LogPrinter()
            fixedThread.execute {
                l()
            }
        }

        fun withMainActivity(l: (MainActivity) -> Unit) {
            getAc()?.let{
                // Acts only when the registered host is a MainActivity that is not destroyed; on
                // the posted path the cast re-reads getAc when the block runs.
                if(getAc() is MainActivity && !getAc()!!.isDestroyed){
                    if(DimenUtils.isMainThread()){
                        l(getAc() as MainActivity)
                    }else{
                        getAc()?.runOnUiThread {
                            l(getAc() as MainActivity)
                        }
                    }
                }
            }
        }

        fun withBrowserTab(l: (Fp) -> Unit){
            runWithActivity {
                // Returning from the lambda skips l when no theme configuration is set.
                l( themeConf2 ?: return@runWithActivity)
            }
        }

        fun postDelayed(time: Long, l: (Activity) -> Unit) {
            runWithActivity { activity ->
                val handler = Handler()
                // The Handler binds to the looper of the thread running this block, which
                // runWithActivity makes the main thread; the captured activity is passed on even
                // if it has been destroyed by the time the delay ends.
                handler.postDelayed({ l(activity) }, time)
            }
        }

        /** Queues l on the main thread; unlike runOnUi it never runs inline. */
        fun post(l: () -> Unit) {
            Handler(Looper.getMainLooper()).post { l() }
        }

        fun log(vararg msg: Any?) {
            Log.d("App", msg.joinToString(" "))
        }

        fun runOnUi(l: () -> Unit) {
            // Unlike post, this runs l immediately when already on the main thread; from other
            // threads it needs a live host, or l is dropped.
            if (DimenUtils.isMainThread()) l()
            else
                runWithActivity {
                    l()
                }
        }
    }

    /**
     * Set through setActivity and read by every host-dependent helper in the companion.
     */
    var activity: HostContext? = null
    var themeConfig: Fp? = null

    lateinit var nEasyThread: ContextExecutor

    lateinit var nEasyThreadList: ContextExecutor

    lateinit var nEasyThread2: ContextExecutor

    override fun onCreate() {
        super.onCreate()
        LitePal.initialize(baseContext)
        instance = this

        // max(1,0) evaluates to 1 and min(10, Math.max(1, 5)) to 5, so the second and third
        // arguments here are 1 and 5.
        nEasyThread = ContextExecutor(
            2,
            max(1,0),
            min(10, Math.max(1, 5)),
            "SINGLE",
            null,
            if (AndroidDetector.isAndroid) MainThreadExecutor.instance else DirectExecutor.instance,
            null,
            null
        )

        nEasyThreadList = ContextExecutor(
            2,
            max(1,0),
            min(10, Math.max(1, 5)),
            "SINGLE",
            null,
            if (AndroidDetector.isAndroid) MainThreadExecutor.instance else DirectExecutor.instance,
            null,
            null
        )

        // Differs from the other two executors in its first argument, in its second argument
        // (max(1,50) is 50) and in the "FIXED" mode string.
        nEasyThread2 = ContextExecutor(
            1,
            max(1,50),
            min(10, Math.max(1, 5)),
            "FIXED",
            null,
            if (AndroidDetector.isAndroid) MainThreadExecutor.instance else DirectExecutor.instance,
            null,
            null
        )



        // echo builds its toasts from this reference.
        ToastUtils2.contextRef = WeakReference(this)

        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()

        // 非主进程时为 WebView 设置单独的数据目录后缀
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28, hence the version guard; this
            // call to getPackageName is not made from Chromium, so it returns the real package
            // name.
            val processName = getProcessName()
            val packageName = getPackageName()
            if (packageName != processName) {
                // Android does not let processes share one WebView data directory, so a process
                // whose name differs from the package gets its own suffix.
                WebView.setDataDirectorySuffix(packageName)
            }
        }

        // Analytics pre-initialisation runs only once firstOpen has been stored as false; with the
        // default true, as on a fresh install, it is skipped.
        if(!SetupPrefs.getBoolean2("firstOpen",true)){
            UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY", getStringRes(R.string.laiyuan))
        }

        // okdownload配置
        val okDownloadBuilder = OkDownload.Builder(this)
        okDownloadBuilder.monitor(DownloadUtils.ListenerFactory())
        val okDownload: OkDownload = okDownloadBuilder.build()

        // Throws IllegalArgumentException("OkDownload must be null.") when one is already set.
        OkDownload.setSingletonInstance(okDownload)

        val reporter: CrashListener = CrashListener.instance
        // Locking on the CrashReporter class and checking its installed flag ensures the handler
        // and listener are set up once, even if this block is reached again.
        synchronized(CrashReporter::class.java) {
            if (!CrashReporter.installed) {
                CrashReporter.installed = true
                CrashReporter.listener = reporter
                // Posted to the main looper, so MainThreadTask runs after onCreate returns rather
                // than inside it.
                Handler(Looper.getMainLooper()).post(MainThreadTask())
                Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler(UncaughtHandler())
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

    }

    //hook 包名
    override fun getPackageName(): String {
        // Returns AppConfigUtils.fakePackageName only when the caller is Chromium's
        // BuildInfo.getAll; the first BuildInfo frame with any other method stops the search, and
        // every other caller gets the real package name.
        for (ste in Thread.currentThread().stackTrace) {
            if (ste.className.equals("org.chromium.base.BuildInfo", ignoreCase = true)) {
                if (ste.methodName.equals("getAll", ignoreCase = true)) {
                    return AppConfigUtils.fakePackageName
                }
                break
            }
        }
        return super.getPackageName()
    }


    /**
     * Acts only in onError, where it prints the throwable's stack trace; a null error is ignored,
     * and start and finish do nothing.
     */
    class LogPrinter : Callback {
        override fun onStart(cb: String?) {

        }

        override fun onError(cb: String?, err: Throwable?) {
            err?.printStackTrace()
        }

        override fun onFinish(cb: String?) {

        }
    }
}
