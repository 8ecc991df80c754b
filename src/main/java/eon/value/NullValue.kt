/*
 * Script value with no state: both conversions do nothing, and it renders as empty text.
 */
package eon.value

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import jian.syntax.ScriptNode

class NullValue : ScriptNode() {
    override fun pEex(obj: EONObj) {

    }

    override fun toEex(obj: EONObj) {

    }

    override fun toStr(lev: Int, tabStr: String): String {
        return ""
    }
}
