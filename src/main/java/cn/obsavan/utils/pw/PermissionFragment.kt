/*
 * Headless fragment that receives a runtime permission result and reports it through one listener
 * as a single Boolean.
 */
package cn.obsavan.utils.pw

import android.content.pm.PackageManager
import android.view.View
import androidx.fragment.app.Fragment

class PermissionFragment : Fragment() {
    private val views = mutableMapOf<Int, View>()
    private var listener: ((Boolean) -> Unit)? = null
    override fun onDestroyView() {
        super.onDestroyView()
        views.clear()
    }

    fun setListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    // 处理权限请求结果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only request code 1, the code Pw uses, is handled.
        if (requestCode == 1) {
            val requestFailList = ArrayList<String>()
            // The first denied permission reports false and returns from the whole method, so the
            // super call is skipped; an empty result array reports false.
            grantResults.forEachIndexed {index, It ->
                if (It != PackageManager.PERMISSION_GRANTED) {
                    requestFailList.add(permissions[index])
                }
                if (requestFailList.isNotEmpty()) {
                    listener?.invoke(false)
                    return
                }
            }
            listener?.invoke(grantResults.isNotEmpty())
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
