/*
 * Runs the wrapped callback with whatever activity ActivityUtils reports as top when run.
 */
package cn.obsavan.toolutils

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils

internal class ActivityCallbackRunnable(private val callback: (Activity) -> Unit) :
    Runnable {
    override fun run() {
        callback.invoke(ActivityUtils.getTopActivity())
    }
}
