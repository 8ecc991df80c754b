/*
 * Handles an image picker's activity result: on RESULT_OK it passes the first path, or "" if that
 * is null, to callback and clears activityResultCallback.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.content.Intent
import cn.obsavan.ativitity.MainActivity

class SelImageResultListener(val callback:(String)->Unit, val activity: MainActivity):
    (Int, Int, Intent?)->Unit {
    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            //获取选择器返回的数据
            val images: ArrayList<String?> = data!!.getStringArrayListExtra("extra_result_selection_path")!!

            callback.invoke(images[0] ?: "")
            activity.activityResultCallback = null
        }

    }
}
