/*
 * Takes text typed into a number dialog and applies it to a shared counter only if it lies in the
 * inclusive range min to max. Otherwise it shows a short toast naming that range.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.TextView
import cn.obsavan.toolutils.StringUtils
import com.blankj.utilcode.util.ToastUtils
import kotlin.jvm.internal.Ref

class IntInputCallback(
    private val min: Int,
    private val max: Int,
    private val counter: Ref.IntRef,
    private val changeListener: (Int, TextView) -> Unit,
    private val textView: TextView
) : (String) -> Unit {
    
    override fun invoke(str: String) {
        val num = StringUtils.toInt(str)
        // Both ends are inclusive: with min 1 and max 100, "100" is accepted and "101" is not.
        if (num in min..max) {
            counter.element = num
            changeListener.invoke(counter.element, textView)
        } else {
            // On rejection the counter keeps its old value and changeListener is not called.
            ToastUtils.showShort("输入值无效，请输入 $min - $max 之间的整数")
        }
    }
}
