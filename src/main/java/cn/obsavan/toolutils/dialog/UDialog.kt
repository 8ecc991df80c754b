/*
 * Shows a single Dialog per UDialog, created on the first show() at the given size and window
 * offset and reused on later calls. Only cancelable is reapplied on each call. Its UDialogHandle
 * dismisses itself on an ACTION_UP outside the window and calls dismissListener before closing. A
 * callback that PageRouter.setupSoftInputAdjust gets, which its comment ties to the soft keyboard,
 * moves the window down or restores it, and reports each move to slideListener.
 */
package cn.obsavan.toolutils.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import cn.obsavan.apps.utils.ItemViewUtils
import cn.obsavan.apps.utils.PageRouter
import cn.obsavan.jusou.R

class UDialog(var activity: Activity) {

    /**
     * Does nothing until show() has created the dialog; dismissing keeps the instance for the next
     * show().
     */
    fun dismiss() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    /**
     * The view, size and x/y are used only on the first call; later calls ignore them and reshow
     * the existing dialog. The view must be non-null on that first call.
     */
    fun show(view: View?, arg_width: Int, arg_height: Int, x: Float, y: Float): UDialogHandle {
        if (dialog == null) {
            dialog = object : UDialogHandle(activity, R.style.Theme_Light_Dialog) {
                override fun onOutsideTouch() {
                    dialog!!.dismiss()
                }
            }
            val dWindow = (dialog as UDialogHandle).window!!

            // x == -1f anchors the window to the top-right instead of the top-left, and the offset
            // set below becomes -1 from the right edge.
            dWindow.setGravity(if (x == -1f) Gravity.END or Gravity.TOP else Gravity.START or Gravity.TOP)
            dWindow.decorView.setPadding(0, 0, 0, 0)

            val dLp = dWindow.attributes
            // dimAmount and cancelOnTouchOutside are read only here, so changing them after the
            // first show has no effect.
            dLp.dimAmount = dimAmount
            dLp.width = arg_width
            dLp.height = arg_height
            dLp.x = x.toInt()
            dLp.y = y.toInt()
            dWindow.attributes = dLp

            ((dialog)!!).setContentView(view!!)
            ((dialog)!!).setCanceledOnTouchOutside(cancelOnTouchOutside)

            val dialog2 = dialog!!
            val rootCon = view.rootView
            // 监听软键盘显示与隐藏
            PageRouter.setupSoftInputAdjust(
                dialog2,
                view,
                rootCon,
                null,
                0,
                false
            ) { h: Float ->
                if (h != 0f) {
                    // 如果当前窗口Y轴小于状态栏高度，则退回
                    dLp.y += h.toInt()
                    // The shift accumulates on dLp.y. For example, y=100 and h=-400 gives -300,
                    // which is clamped up to 32.
                    if (dLp.y < 32) dLp.y = 32
                    dWindow.attributes = dLp
                    if (dialog != null && ((dialog)!!).slideListener != null) {
                        ((dialog)!!).slideListener!!.invoke(false)
                    }
                } else {
                    // h == 0 is the restore case; it is skipped while the status bar shows.
                    val isStatusBarVisible = ItemViewUtils.isStatusBarVisible(activity)
                    if (isStatusBarVisible) {
                        // 显示状态栏时不要调整顶部显示
                        return@setupSoftInputAdjust
                    }
                    // Restores the y passed to the first show(), not the value before the last
                    // shift.
                    dLp.y = y.toInt()
                    dWindow.attributes = dLp
                    if (dialog != null && ((dialog)!!).slideListener != null) {
                        ((dialog)!!).slideListener!!.invoke(true)
                    }
                }
            }
        }

        // Applied on every show, unlike the window settings above.
        dialog!!.setCancelable(cancelable)
        dialog!!.show()
        return dialog!!
    }

    var dialog: UDialogHandle? = null
    var dimAmount: Float = 0.3f
    var cancelOnTouchOutside: Boolean = true
    var cancelable: Boolean = true

    init {
        val root: View = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
    }

    /**
     * Dialog whose outside-touch handling is supplied by the subclass through onOutsideTouch.
     */
    abstract class UDialogHandle(context: Context, themeResId: Int) : Dialog(context, themeResId) {
        var dismissListener: ((UDialogHandle) -> Unit)? = null

        var slideListener: ((Boolean) -> Unit)? = null
        abstract fun onOutsideTouch()

        /**
         * Coordinates are relative to the dialog window. A touch more than the window touch slop
         * past any edge counts as outside. super is still called, so the platform's own
         * cancel-on-touch-outside also applies.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val context = context
            val x = event.x.toInt()
            val y = event.y.toInt()
            val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
            val window = window!!
            val decorView = window.decorView
            if ((x < -slop) || (y < -slop)
                || (x > (decorView.width + slop)) || (y > (decorView.height + slop))
            ) {
                if (event.action == MotionEvent.ACTION_UP) {
                    onOutsideTouch()
                }
            }
            return super.onTouchEvent(event)
        }

        /**
         * The listener runs before super.dismiss, on every dismiss call.
         */
        override fun dismiss() {
            if (dismissListener != null) {
                dismissListener!!.invoke(this@UDialogHandle)
            }
            super.dismiss()
        }
    }
}
