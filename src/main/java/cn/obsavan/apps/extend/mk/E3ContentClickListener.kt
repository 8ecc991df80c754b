package cn.obsavan.apps.extend.mk

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.jusou.R

/**
 * An E3 code row of the module settings: opens the code editor on the stored code, then stores
 * the result under key (empty text removes it) and shows it on the row.
 */
class E3ContentClickListener(
    private val factory: MkSetupFactory,
    private val key: String,
    private val row: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val item = CodeEditResult(-1, (factory.eon.get(key) as? EonE3)?.value ?: "")
        factory.listener.attach(item, null) {
            row.findViewById<TextView>(R.id.value)?.text = it.text
            factory.putValue(key, if (it.text.isEmpty()) null else EonE3(it.text))
        }
    }
}
