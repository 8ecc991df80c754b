/*
 * Wires up an open touch-dismiss dialog: a TextSizeListener mirrors the slider into the label,
 * btn0 closes the dialog and passes the label's number to the callback, and btn1 only closes it.
 */
package cn.obsavan.page.fv

import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import cn.obsavan.utils.UDialog
import cn.obsavan.jusou.R

/**
 * 文字大小选择弹窗
 * 显示滑动输入数值 + 确认/取消按钮
 */
class TextSizeDialog(
    private val seek: SeekBar,
    private val root: View,
    private val td: TextView,
    private val callback: (Int) -> Unit
) : (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        seek.setOnSeekBarChangeListener(TextSizeListener(td))
        val btn0 = root.findViewById<View>(R.id.btn0)
        btn0.setOnClickListener {
            dialog.dismiss()
            // The value is read from the label's text rather than from the slider, and the dialog
            // is dismissed before the callback runs; a non-numeric label makes parseInt throw.
            callback.invoke(Integer.parseInt(td.text.toString()))
        }
        root.findViewById<View>(R.id.btn1).setOnClickListener { dialog.dismiss() }
    }
}
