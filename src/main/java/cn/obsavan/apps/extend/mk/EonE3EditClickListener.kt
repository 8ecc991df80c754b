/*
 * Opens a code editor on click, seeded with the stored EonE3 value for key, and passes the edited
 * result to an EonE3ContentCallback for this view.
 */
package cn.obsavan.apps.extend.mk

import android.view.View
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.kr.editor.CodeEditResult

class EonE3EditClickListener(val factory: MkSetupFactory, val key: String, val view: View): View.OnClickListener {
    override fun onClick(v: View?) {
        val ced = CodeEditResult(-1, "")
        val e3 = factory.eon.get(key)
        // Any other entry type, or no entry, leaves the editor text empty.
        if(e3 is EonE3){
            ced.setText(e3.value)
        }
        factory.listener.attach(ced, null, EonE3ContentCallback(view, factory, key))
    }
}
