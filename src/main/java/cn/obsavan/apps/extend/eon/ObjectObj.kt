/*
 * Holds a subscript as a key plus ordered index values, printed as the key followed by each value
 * in brackets, such as a[1][x].
 */
package cn.obsavan.apps.extend.eon

import app.lexer.EonValue

class ObjectObj: EonValue {
    var key: Any? = null
    var value: ArrayList<Any> = ArrayList<Any>();
    override fun toString(): String {
        if(key == null) return "";
        val sb = StringBuilder(key.toString());
        for(item in value) {
            sb.append("[").append(item.toString()).append("]")
        }
        return sb.toString();
    }
}
