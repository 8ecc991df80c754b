/*
 * Holds a dotted name in superName, stored in an EONObj under url and rendered after the 继承
 * keyword.
 */
package jian.syntax

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.jusou.R

class ExtendsNode(s:String): Node2() {
    /**
     * Only the constructor turns slashes into dots; pEex keeps the stored value unchanged.
     */
    var superName = s.replace("/",".")

    override fun pEex(obj: EONObj) {
        superName = obj.getStr("url") ?: ""
    }

    override fun toEex(obj: EONObj) {
        superName.trim().let {
            if(it.isNotEmpty())
                obj.put("url", it)
        }
    }

    override fun toHtmlStr(): String {
        return color("#0031B4",App.getStringRes(R.string.继承))+" $superName"
    }

    override fun toStr(depth: Int,tabStr:String): String {
        // Only an exactly empty name gives empty text; a name of spaces is still rendered.
        if(superName == "") return ""
        val tab = tabStr
        return StringBuilder(tab)
            .append("继承")
            .append(" ")
            .append(superName)
            .toString()
    }
}
