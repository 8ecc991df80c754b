package crash

import cn.obsavan.apps.CrashListener

/**
 * The crash catcher's state: installed once per process by App.onCreate, reporting to listener.
 */
object CrashReporter {
    @JvmField var installed = false
    @JvmField var listener: CrashListener? = null
}
