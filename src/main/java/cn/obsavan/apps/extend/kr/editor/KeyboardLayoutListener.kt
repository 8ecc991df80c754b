/*
 * Keeps the editor's bottom bar just above the soft keyboard. On each global layout pass it
 * compares the root frame height with the editor's stored lastHeight, and only on a change does it
 * reposition the bar and the code input, then store the new height.
 */
package cn.obsavan.apps.extend.kr.editor

import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * 键盘弹起/收起监听
 */
class KeyboardLayoutListener(
    val editView: ETextCodeEditView,
    val bottomBarHeight: Int,
    val txtParams: FrameLayout.LayoutParams
): ViewTreeObserver.OnGlobalLayoutListener {
    
    override fun onGlobalLayout() {
        val flHeightNew: Int = editView.rootFrame!!.height
        
        if (editView.lastHeight != flHeightNew) {
            // 只有键盘组件布局高度变化时才设置
            val bottomBarParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                bottomBarHeight)
            // 设置margin, 使得底栏定位到键盘的上方. 
            bottomBarParams.setMargins(0, flHeightNew - bottomBarHeight, 0, 0)
            // For example, a 1000px frame and a 120px bar give a top margin of 880, so the bar's
            // bottom meets the frame's bottom.
            editView.bottomBar!!.layoutParams = bottomBarParams
            
            // 设置txtView的bottom为底栏高度, 防止被遮住.
            txtParams.setMargins(0, 0, 0, bottomBarHeight)
            editView.codeInput!!.layoutParams = txtParams
            
            editView.lastHeight = flHeightNew
        }
    }
}
