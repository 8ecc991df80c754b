/*
 * Applies a choice from a style list: the chosen entry is shown, stored under key and re-bound
 * into the menu data. location must be a valid index into styles.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj

internal class QrMenuAttrStyleCallback(
    private val styles: List<String>,
    private val valueView: TextView,
    private val eon: EONObj,
    private val key: String,
    private val setup: QrMenu
) : (Int) -> Unit {
    override fun invoke(location: Int) {
        val value = styles[location]
        valueView.text = value
        eon.put(key,value)
        setup.mData.bindConfig(eon)
    }
}
