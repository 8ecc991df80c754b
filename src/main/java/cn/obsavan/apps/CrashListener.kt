package cn.obsavan.apps

import android.util.Log

/**
 * Receives what the crash catcher caught and logs it, so the app keeps running.
 */
class CrashListener {
    fun onCrash(thread: Thread, e: Throwable) {
        Log.e("CrashListener", "uncaught in " + thread.name, e)
    }

    companion object {
        @JvmField val instance = CrashListener()
    }
}
