/*
 * Stores typed text under key, shows it in the row's value view, then rebinds button pos.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.jusou.R

internal class TouchNavDataTextCallback(
    private val eon: EONObj,
    private val key: String,
    private val view: View,
    private val data: TouchNavData,
    private val pos: Int
) : (String) -> Unit {

    override fun invoke(it: String) {
        // An empty string is stored as is, unlike the code-edit result path.
        eon.put(key,it)
        view.findViewById<TextView>(R.id.value).text = it
        data.bindButton(pos)
    }

}
