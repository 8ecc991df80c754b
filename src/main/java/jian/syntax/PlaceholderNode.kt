/*
 * Occupies a place in the node tree by name only: nothing is read, written or rendered.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj

class PlaceholderNode(var name:String) : Node2() {

    override fun pEex(obj: EONObj) {
    }

    override fun toEex(obj: EONObj) {
    }

    override fun toHtmlStr(): String {
        return ""
    }

    override fun toStr(depth: Int,tabStr:String): String {
        return ""
    }

}
