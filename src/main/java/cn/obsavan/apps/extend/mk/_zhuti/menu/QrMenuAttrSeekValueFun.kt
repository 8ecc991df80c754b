/*
 * Turns a seek bar position into a stored size, shows it formatted and notifies the factory.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MkSetupFactory

internal class QrMenuAttrSeekValueFun(
    private val min: Int,
    private val factory: MkSetupFactory,
    private val eon: EONObj,
    private val key: String
) : (Int, TextView) -> Unit {
    override fun invoke(i: Int, seekValueTextView: TextView) {
        // For example, with min -2, position 5 gives 3, which is stored as 60, while position 1
        // gives -1, which is stored unchanged.
        var v = i + min
        // positive steps stand for multiples of 20, the rest is kept as is
        if (v > 0) {
            v *= 20
        }
        seekValueTextView.text = factory.formatSpecialSize(v)
        eon.put(key, v)
        factory.notifyChanged()
    }
}
