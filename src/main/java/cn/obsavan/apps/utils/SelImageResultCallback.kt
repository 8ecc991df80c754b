package cn.obsavan.apps.utils

import android.app.Activity
import android.content.Intent
import android.webkit.URLUtil
import cn.obsavan.ativitity.MainActivity

/**
 * The picker's answer to SelImageHandler (request code 1): the first picked image goes to
 * callback as a file:// address. A cancelled pick, or one that gives no valid address, ends
 * silently.
 */
class SelImageResultCallback(
    private val callback: (String) -> Unit,
    private val activity: MainActivity
) : (Int, Int, Intent?) -> Unit {
    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) return
        val path = data?.getStringArrayListExtra("extra_result_selection_path")?.firstOrNull() ?: return
        val url = "file://$path"
        if (URLUtil.isValidUrl(url)) callback(url)
    }
}
