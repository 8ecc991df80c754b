package crash

import android.os.Looper

/**
 * Posted once to the main looper: keeps the main thread's message loop running after a crash in
 * it, handing each throwable to CrashReporter.listener.
 */
class MainThreadTask : Runnable {
    override fun run() {
        while (true) {
            try {
                Looper.loop()
            } catch (e: Throwable) {
                CrashReporter.listener?.onCrash(Looper.getMainLooper().thread, e)
            }
        }
    }
}
