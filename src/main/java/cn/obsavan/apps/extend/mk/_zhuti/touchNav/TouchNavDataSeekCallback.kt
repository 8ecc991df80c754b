/*
 * Handles a seek bar change for a numeric field. It shifts the progress by min, shows the result,
 * stores it under key and rebinds button pos.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj

internal class TouchNavDataSeekCallback(
    private val min: Int,
    private val eon: EONObj,
    private val key: String,
    private val data: TouchNavData,
    private val pos: Int
) : (Int, TextView) -> Unit {

    override fun invoke(i: Int, seekValueTextView: TextView) {
        // For example, min 10 and progress 5 give 15.
        val v = i + min
        seekValueTextView.text = v.toString()
        eon.put(key,v)
        data.bindButton(pos)
    }

}
