package cn.obsavan.apps.extend.mk._zhuti.menu

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MkSetupFactory
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils

internal class QrMenuAttrSeekCallback(
    private val eon: EONObj,
    private val key: String,
    private val view: View,
    private val seekValueView: View,
    private val factory: MkSetupFactory
) : (String) -> Unit {
    override fun invoke(it: String) {
        val i = StringUtils.toInt(it)
        // The raw value is stored even when it is zero or negative. For example, "100" stores 100
        // and moves the bar to 7, while "-40" stores -40 with the bar at 0.
        eon.put(key,i)
        // the seek bar moves in steps of 20
        view.findViewById<SeekBar>(R.id.seek).progress = (i/20 + 2).coerceAtLeast(0)
        (seekValueView as TextView).text = factory.formatSpecialSize(i)
        factory.notifyChanged()
    }
}
