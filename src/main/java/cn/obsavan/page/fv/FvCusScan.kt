/*
 * Scanner view that passes decoded text to callback, from both live camera scans and file scans.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import com.ailiwean.core.e_2
import com.ailiwean.core.view.style1.NBZxingView
import t2.h_2

class FvCusScan(context: Context, set: AttributeSet?) :
    NBZxingView(context, set, 0) {

    var callback: ((String) -> Unit)? = null;

    // 扫描结果回调
    override fun resultBack(content: e_2) {
        callback?.invoke(content.a)
    }

    // 扫描文件结果回调
    override fun resultBackFile(content: h_2?) {
        // A null file result shows a toast instead of calling callback, and callback itself may
        // also be null.
        if (content == null) Toast.makeText(context, "未扫描到内容", Toast.LENGTH_SHORT).show()
        else callback?.invoke(content.a)
    }
}
