/*
 * Provides a bottom-sheet dialog base class. On start it sizes the sheet, and it stops the
 * fragment's view and every View ancestor from acting on window insets. It also removes one
 * saved-state entry on create and on save. The host context must be a HostContext: attach casts to
 * it, and start reads its window manager. The peek height is the screen height minus the status
 * bar. It is cut to 60% and fully expanded when the display is turned a quarter turn or the stored
 * width exceeds the stored height.
 */
package app.insets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Surface
import android.view.View
import androidx.fragment.app.FragmentManager
import app.tasks.HostContext
import cn.obsavan.apps.data.AppData
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class SheetDialogFragment: BottomSheetDialogFragment() {
    lateinit var ctx: HostContext

    var dismissCallback: (()->Unit)? = null
    /**
     * commitAllowingStateLoss lets the add go through even after the manager has saved its state.
     */
    fun showIn(manager: FragmentManager, tag: String?) {
        // 以 tag 添加本对话框并提交
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    private val savedStateKey = "android:support:fragments"
    /**
     * Subclasses may set this to false so onSaveInstanceState keeps the savedStateKey entry.
     */
    protected var removeSavedState: Boolean = true
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not a HostContext; onStart depends on ctx being
        // set here.
        ctx = context as HostContext
    }
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog is BottomSheetDialog) {
            val sheetDialog = dialog
            val behavior = sheetDialog.behavior
            val screenHeight: Int = ScreenUtils.getScreenHeight()
            val statusBarHeight: Int =AppData.statusBarHeight
            // Example: a 2400 px screen with an 80 px status bar gives a peek height of 2320.
            behavior.peekHeight = screenHeight - statusBarHeight

            // 获取屏幕方向
            val orientation = ctx.windowManager.defaultDisplay.rotation
            var degrees = 0
            degrees = when (orientation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }

            // 横屏或宽屏时，按可用高度的60%设置
            if (degrees == 90 || degrees == 270 || AppData.screenWidth > AppData.screenHeight) {
                // With the same numbers, (2320 * 0.6).toInt() gives 1392.
                val maxHeight = ((screenHeight - statusBarHeight) * 0.6).toInt()
                behavior.peekHeight = maxHeight
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // 本视图及其所有父视图都原样返回 insets
            var view: View? = view
            while (view != null) {
                view.setOnApplyWindowInsetsListener(InsetsIgnoringListener)
                // Climbs one parent per pass until null; a non-View parent makes the cast throw,
                // and the catch absorbs it after every View ancestor has the listener.
                view = view.parent as View?
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The entry is removed before the superclass reads the bundle, so the superclass never
        // sees it.
        savedInstanceState?.remove(savedStateKey)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the superclass handles the dismissal; a null callback is skipped.
        dismissCallback?.invoke()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (removeSavedState) {
            outState.remove(savedStateKey)
        }
        super.onSaveInstanceState(outState)
    }
}
