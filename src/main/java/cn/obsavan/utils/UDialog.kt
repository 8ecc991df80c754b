/*
 * Holds one lazily created dialog per UDialog and shows it either full-width at a gravity or at an
 * explicit window position. The first call to show or showAtPosition builds and configures the
 * dialog. Later calls to either method reuse it, ignore the new view, gravity, size and position,
 * and only reapply cancel flags. dimAmount takes effect only if it is set before that first call.
 */
package cn.obsavan.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.StyleRes
import cn.obsavan.apps.utils.ItemViewUtils
import cn.obsavan.apps.utils.PageRouter
import cn.obsavan.jusou.R

class UDialog(var activity: Activity) {

    var dialog: TouchDismissDialog? = null

    init {
        val aty = activity.findViewById<View>(Window.ID_ANDROID_CONTENT) as ViewGroup
        val rootView: View = aty.getChildAt(0)
    }


    /**
     * 是否用户点击区域之外关闭
     */
    var cancelOnTouchOutside = true

    /**
     * 是否用户点击关闭
     */
    var cancelable = true

    var dimAmount = 0.3f

    /**
     * Exceptions from dialog.show() are swallowed, so the dialog is returned even when showing it
     * failed.
     */
    fun show(view: View?, gravity: Int): Dialog? {
        val cancelOnTouchOutside = cancelOnTouchOutside
        if (dialog == null) {
            // 初始化所需 界面
            dialog = DialogDismissAction(this,activity)
            // Full width, content height, no decor padding and zero offsets from the chosen
            // gravity are set before the content view.
            val window: Window = dialog!!.window!!
            window.setGravity(gravity)

            window.setWindowAnimations(R.style.dialogStyle)
            // 去除顶部padding
            window.decorView.setPadding(0, 0, 0, 0)
            val attr = window.attributes
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attr.dimAmount = dimAmount
            attr.x = 0
            attr.y = 0
            window.attributes = attr
            dialog!!.setContentView(view)
        }
        dialog!!.setCanceledOnTouchOutside(cancelOnTouchOutside)
        dialog!!.setCancelable(this.cancelable)
        try {
            dialog!!.show()
        } catch (e: Exception) {
        }
        return dialog
    }

    fun dismissDialog(){
        dialog?.dismiss()
    }


    // 在指定位置显示弹窗
    fun showAtPosition(view: View?,width:Int,height:Int,x:Float,y:Float): TouchDismissDialog {
        if (dialog == null) {
            dialog = object: TouchDismissDialog(activity,R.style.Theme_Light_Dialog){
                override fun onOutsideTouch() {
                    dialog!!.dismiss()
                }
            }
            val window: Window = dialog!!.window!!
            // x == -1f selects END|TOP, so the offset is measured from the right edge; any other x
            // is a START|TOP offset from the left.
            window.setGravity(if(x==-1f) Gravity.END or Gravity.TOP else Gravity.START or Gravity.TOP )
            // 去除顶部padding
            window.decorView.setPadding(0, 0, 0, 0)
            val attr = window.attributes
            attr.dimAmount = dimAmount
            attr.width = width
            attr.height = height
            attr.x = x.toInt()
            attr.y = y.toInt()
            window.attributes = attr
            dialog!!.setContentView(view!!)
            dialog!!.setCanceledOnTouchOutside(cancelOnTouchOutside)
            // 按回调的偏移量调整弹窗纵向位置
            PageRouter.setupSoftInputAdjust(dialog!!, view, view.rootView, null, 0, false){
                // A non-zero offset shifts y cumulatively on the same captured attributes, floored
                // at 32: with y = 100, an offset of -80 gives 20, which is raised to 32. A zero
                // offset restores the requested y only while the status bar is reported hidden.
                if (it != 0f){
                    attr.y+=it.toInt()
                    if (attr.y < 32){
                        attr.y = 32
                    }
                    window.attributes = attr
                } else {
                    if (!ItemViewUtils.isStatusBarVisible(activity)) {
                        attr.y = y.toInt()
                        window.attributes = attr
                    }

                }
            }
        }
        // Unlike show, this method applies cancelOnTouchOutside only when it builds the dialog,
        // while cancelable is reapplied on every call.
        dialog!!.setCancelable(cancelable)
        dialog!!.show()
        return dialog!!
    }



    // 弹窗之外位置触摸监听
    abstract class TouchDismissDialog(
        context: Context,
        @StyleRes themeResId: Int
    ) :
        Dialog(context, themeResId) {
        /**
         * Coordinates are relative to the decor view, so a touch beyond its bounds plus the window
         * touch slop counts as outside. onOutsideTouch fires only on ACTION_UP, and super still
         * runs, so the dialog's own cancel-on-outside handling also applies.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
            val window = window
            val decorView = window!!.decorView
            if (x < -slop || y < -slop || x > decorView.width + slop || y > decorView.height + slop) {
                if (event.action == MotionEvent.ACTION_UP) {
                    onOutsideTouch()
                }
            }
            return super.onTouchEvent(event)
        }

        abstract fun onOutsideTouch()
        override fun dismiss() {
            super.dismiss()
        }
    }

}
