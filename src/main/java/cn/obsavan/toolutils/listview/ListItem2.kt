/*
 * Row data kept as a string-keyed map, which ItemAdapter reads by view id name, plus a selected
 * flag. name and displayName both read "name", and object reads "obj".
 */
package cn.obsavan.toolutils.listview

open class ListItem2() {
    var values: HashMap<String, Any> = HashMap()
    var selected: Boolean = false // 是否选中

    val name: String
        get() = getString("name") ?: ""
    val displayName: String
        get() = getString("name") ?: ""
    val `object`: Any?
        get() = values["obj"]

    // 快捷创建器
    constructor(name: String) : this() {
        values["name"] = name
    }
    fun setName(value: String) {
        values["name"] = value
    }
    fun putValue(k: String, v: Any?) {
        if (values == null) values = HashMap()
        // A null value removes the key rather than storing null.
        if (v == null) values.remove(k) else values[k] = v
    }
    fun getValue(s: String): Any? {
        return values?.get(s)
    }
    fun getString(key: String): String? {
        val value = values?.get(key)
        // Non-String values under the key give null, the same as a missing key.
        return if (value != null && value is String) value else null
    }
}
