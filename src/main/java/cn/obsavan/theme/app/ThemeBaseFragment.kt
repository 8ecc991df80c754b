/*
 * Base fragment that keeps the HostContext and a one-shot pendingCallback. The callback runs in
 * onActivityCreated, except for TFpContent, or otherwise at the next onResume. It is cleared after
 * running, so each assignment runs at most once.
 */
package cn.obsavan.theme.app

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.tasks.HostContext
import cn.obsavan.theme.content.TFpContent

/**
 * Fragment 基类
 *
 * 持有一个待执行的回调，
 * 在 onActivityCreated 或 onResume 中执行一次。
 */
open class ThemeBaseFragment : Fragment() {

    lateinit var ctx: HostContext
    var pendingCallback: (() -> Unit)? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context as HostContext
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // TFpContent instances skip this step and run their pending work on resume.
        if (shouldRunPending() && isAdded) {
            runPendingCallback()
        }
    }

    /**
     * 执行待处理的回调
     */
    fun runPendingCallback() {
        pendingCallback?.invoke()
        pendingCallback = null
    }

    /**
     * 是否应该在 onActivityCreated 中执行 pending
     * TFpContent 不在此处执行
     */
    open fun shouldRunPending(): Boolean = this !is TFpContent

    override fun onResume() {
        super.onResume()
        // If the callback already ran in onActivityCreated, it is null here and nothing runs
        // again.
        if (pendingCallback != null && isAdded) {
            runPendingCallback()
        }
    }
}
