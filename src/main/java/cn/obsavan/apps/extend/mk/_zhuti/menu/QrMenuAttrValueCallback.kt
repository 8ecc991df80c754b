/*
 * Opens a radio dialog anchored to the tapped value view that lists styles. Picking an entry hands
 * off to QrMenuAttrStyleCallback, which updates that same view and the stored value.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.utils.DiaUtils

internal class QrMenuAttrValueCallback(
    private val styles: List<String>,
    private val eon: EONObj,
    private val key: String,
    private val setup: QrMenu
) : (TextView) -> Unit {
    override fun invoke(valueview: TextView) {
        DiaUtils.showRadioForView(valueview,
            QrMenuAttrStyleCallback(styles, valueview, eon, key, setup), *styles.toTypedArray()
        )
    }
}
