/*
 * Wraps a NetCallback so that each outcome is logged before it is passed on. It builds an
 * ExceptionLog with the tag, the milliseconds since startTime and codeHolder's value at that
 * moment: -1 with errmsg on failure, 0 with the response code on success. The log goes to
 * recorder.listener if one is set, then the same call goes to delegate.
 */
package cn.obsavan.apps.extend.utils

import cn.obsavan.apps.extend.e3.app.ExceptionLog
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.net.NetCallback
import kotlin.jvm.internal.Ref
import okhttp3.Headers
class TimedNetCallback(
    @JvmField val tag: String,
    @JvmField val startTime: Long,
    @JvmField val codeHolder: Ref.ObjectRef<String>,
    @JvmField val recorder: TaskData,
    @JvmField val delegate: NetCallback
) : NetCallback {
    override fun onFailure(errmsg: String) {
        val exLog = ExceptionLog(-1,"${tag}失败，用时：${System.currentTimeMillis() - startTime}ms",codeHolder.element).apply {
            detail = Mg.newTmpSign(errmsg)
        }
        recorder.listener?.onLog(exLog)
        delegate.onFailure(errmsg)
    }
    override fun onResponse(code: String, duration: Long, response: Headers?) {
        val exLog = ExceptionLog(0,"${tag}成功，用时：${System.currentTimeMillis() - startTime}ms",codeHolder.element).apply {
            detail = Mg.newTmpSign(code)
        }
        recorder.listener?.onLog(exLog)
        delegate.onResponse(code, duration, response)
    }
}
