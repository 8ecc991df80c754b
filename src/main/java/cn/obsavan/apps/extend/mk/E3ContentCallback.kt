/*
 * Applies an edited code result to a settings row: it shows the text in the row's value view,
 * stores it under the key as an EonE3 (or null when the text is empty), then notifies the factory.
 */
package cn.obsavan.apps.extend.mk

import android.view.View
import android.widget.TextView

import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.jusou.R

internal class E3ContentCallback(private val view: View, private val factory: MkSetupFactory, private val key: String) : (CodeEditResult) -> Unit {
    override fun invoke(it: CodeEditResult) {
        view.findViewById<TextView>(R.id.value).text = it.text
        factory.eon.put(key, if (it.text.isEmpty()) null else EonE3(it.text))
        factory.notifyChanged()
    }
}
