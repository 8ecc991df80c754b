/*
 * Type reference that carries a name, optional type arguments and attributes. Every instance
 * starts with one init event named 初始化.
 */
package eon.node

import jian.syntax.EventNode

open class TypeRef: ContainerNode() {
    var typeArgs : List<String>? = null
    var name : String = ""
    val attributes = HashMap<String,String>()
    init {
        inits.add(EventNode().also {
            it.name = "初始化"
        })
    }

    fun typeString(): String {
        val sb = StringBuilder()
        sb.append(name)
        typeArgs?.let {
            if(it.isNotEmpty()) {
                sb.append("<")
                for(d in it) {
                    sb.append(d)
                    sb.append(",")
                }
                // Drops the trailing comma, so name Map with args [K, V] yields Map<K,V>.
                sb.delete(sb.length - 1, sb.length)
                sb.append(">")
            }
        }
        return sb.toString()
    }


}
