package app.list

/**
 * One row of a formatted HTML or JSON tree: head is the coloured opening text, tail the closing
 * one (or null), children the nested rows (null for a leaf); key and value are a JSON entry's.
 */
class DomNode {
    var parent: DomNode? = null
    var children: MutableList<DomNode>? = null
    var head: CharSequence? = null
    var tail: CharSequence? = null
    var key: String? = null
    var value: Any? = null
    var name: String? = null
    var html: String? = null
    var selected = false
}
