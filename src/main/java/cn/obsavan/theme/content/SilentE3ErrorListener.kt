/*
 * Supplies an E3 interpreter error handler that discards every reported error.
 */
package cn.obsavan.theme.content

import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter

/**
 * 静默错误监听器，收到的错误一律忽略。
 */
class SilentE3ErrorListener : E3Interpreter.ErrorHandler() {
    override fun onError(e: E3Exception) {
        // 静默处理，不飘字。
    }
}
