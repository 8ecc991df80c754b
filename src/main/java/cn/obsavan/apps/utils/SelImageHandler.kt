/*
 * Launches the Matisse picker for a single image from the block passed to Pw.requestFileReadWrite,
 * and routes the result back through the activity's result callback. It first installs
 * SelImageResultCallback on the activity and then writes the shared SelectionOptions singleton.
 * Only after that does it start MatisseActivity with request code 1. Any exception inside the
 * block is swallowed, so a failed launch ends without a result.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.jusou.R
import cn.obsavan.utils.pw.Pw
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.ui.MatisseActivity
import picker.SelectionOptions
import java.lang.ref.WeakReference

class SelImageHandler(private val callback: (String) -> Unit) :
    (MainActivity) -> Unit {
    override fun invoke(it: MainActivity) {
        Pw.requestFileReadWrite {
            try {
                // This is set before the picker starts, so the result for request code 1 can reach
                // the callback; assigning it replaces any callback installed earlier.
                it.activityResultCallback = SelImageResultCallback(callback, it)

                val activityRef = WeakReference<Activity>(it)
                val fragmentRef = WeakReference<Fragment>(null)
                val mimeTypes = MimeType.ofImage()
                // The options object is a shared singleton, so every field this picker relies on
                // is assigned here rather than inherited from an earlier launch.
                val options = SelectionOptions.Holder.instance

                // 重置为默认配置
                options.mimeTypes = null
                options.mediaTypeExclusive = true
                options.themeId = R.style.Matisse_Zhihu
                options.orientation = 0
                options.countable = false
                options.maxSelectable = 1
                options.spanCount = 3
                options.gridExpectedSize = 0
                options.thumbnailScale = 0.5F
                options.imageEngine = GlideEngine()
                options.hasInited = true
                options.originalMaxSize = Int.MAX_VALUE
                options.showPreview = true

                // 单选图片
                options.mimeTypes = mimeTypes
                options.mediaTypeExclusive = true
                options.orientation = -1
                options.countable = false
                options.maxSelectable = 1
                options.gridExpectedSize = 300
                options.orientation = -1
                options.thumbnailScale = 0.85F
                options.imageEngine = GlideEngine()
                options.showPreview = false

                // The weak reference may already be cleared; in that case nothing is launched and
                // the callback stays installed without a result.
                val activity = activityRef.get()
                if (activity != null) {
                    val intent = Intent(activity, MatisseActivity::class.java)
                    val fragment = fragmentRef.get()
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 1)
                    } else {
                        activity.startActivityForResult(intent, 1)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }


}
