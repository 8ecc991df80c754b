/*
 * Applies a code-editor result to one field. It shows the text in the row's value view, stores it
 * in the EON object under key, then rebinds button pos.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.jusou.R

internal class TouchNavDataEditResultCallback(
    private val view: View,
    private val eon: EONObj,
    private val key: String,
    private val data: TouchNavData,
    private val pos: Int
) : (CodeEditResult) -> Unit {

    override fun invoke(it: CodeEditResult) {
        view.findViewById<TextView>(R.id.value).text = it.text
        // Empty text stores null instead of an empty EonE3.
        eon.put(key,if(it.text.isEmpty()) null else EonE3(it.text))
        data.bindButton(pos)
    }

}
