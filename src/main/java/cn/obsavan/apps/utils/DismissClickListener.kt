/*
 * An E3 interpreter error handler whose onError does nothing, so errors routed to it are
 * swallowed.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter

class DismissClickListener : E3Interpreter.ErrorHandler() {
    override fun onError(e: E3Exception) {
        // errors are ignored
    }
}
