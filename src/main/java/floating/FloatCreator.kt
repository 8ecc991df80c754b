/*
 * Builds and shows a floating window. Setter calls fill one shared FloatConfig and return this for
 * chaining. show then creates a FloatWindow from that config and registers it in
 * FloatManager.windows under its tag. onPermissionResult shows the window when permission is
 * granted and otherwise reports an error. Problems go to the config's logger; only three specific
 * messages in reportError are also thrown.
 */
package floating

import android.content.Context
import android.view.View
import com.lzf.easyfloat.enums.ShowPattern
import floatcallback.PermissionListener
import floatconfig.FloatConfig
import floatcore.DragHelper
import floatcore.FloatManager
import floatcore.FloatWindow
import w8.FloatLogger

class FloatCreator(val context: Context) : PermissionListener {

    /**
     * 浮窗配置信息
     */
    val config = FloatConfig()

    override fun onPermissionResult(result: Boolean) {
        if (result) show() else reportError("No permission exception. You need to turn on overlay permissions.")
    }

    fun setLayout(layoutId: Int, listener: (View?) -> Unit) = apply {
        config.layoutId = layoutId
        // Wraps the Kotlin lambda in the config's listener type and passes the view through
        // unchanged.
        config.layoutListener = FloatConfig.LayoutReadyListener { listener(it) }
    }

    fun setShowPattern(showPattern: ShowPattern) = apply { config.showPattern = showPattern }

    fun setDraggable() = apply { config.dragEnable = true }

    fun setMatchParent(widthMatch: Boolean, heightMatch: Boolean) = apply {
        config.widthMatch = widthMatch
        config.heightMatch = heightMatch
    }

    fun setDetectListener(listener: FloatLogger) = apply { config.logger = listener }

    fun setAnimator(animator: Any?) = apply { config.animator = animator }

    fun setTag(tag: String) = apply { config.tag = tag }

    fun setOffset(x: Int, y: Int) = apply {
        config.offsetX = x
        config.offsetY = y
    }

    /**
     * 在app中显示浮窗
     */
    fun show() {
        // 未设置标签时使用 "default"，同一标签只能创建一个浮窗
        val tag = config.tag ?: "default"
        // The resolved tag is written back so that the config the window holds carries it too.
        config.tag = tag
        if (!FloatManager.windows.containsKey(tag)) {
            val key = config.tag!!
            val window = FloatWindow(context.applicationContext, config)
            // A failure during preparation is only logged. The window is still stored under its
            // tag afterwards, so the tag stays taken.
            try {
                window.dragHelper = DragHelper(window.context, window.config)
                window.prepare()
                window.attach()
                window.config.isShowing = true
            } catch (e: Exception) {
                window.config.logger?.log(false, e.toString(), null)
            }
            FloatManager.windows[key] = window
        } else {
            config.logger?.log(false, "Tag exception. You need to set different EasyFloat tag.", null)
        }
    }

    /**
     * 错误信息日志回调
     */
    fun reportError(msg: String) {
        config.logger?.log(false, msg, null)
        // These three messages are thrown as exceptions after logging. Any other message, such as
        // the permission one, is only logged.
        when (msg) {
            "Context exception. Activity float need to pass in a activity context.",
            "Uninitialized exception. You need to initialize in the application.",
            "No layout exception. You need to set up the layout file." -> throw Exception(
                    msg
            )
        }
    }
}
