/*
 * Pairs an EONObj with its TaskData and an optional change listener, and getValue reads string
 * values from that TaskData.
 */
package cn.obsavan.apps.extend.mk

import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.eon.eonobj.EONObj

class MkSourceData(var obj: EONObj, var data: TaskData, var listener: Listener?) {
    interface Listener {
        fun onValueChanged(key: String)
        fun onIndexChanged(index: Int)
    }

    /**
     * Values that are missing or not Strings count as absent. The fallback recurses only once,
     * because the Chinese keys return null when they miss.
     */
    fun getValue(key: String): String? {
        var value = data.get(key)
        if (value is String) {
            return value as String
        }
        // url 与 name 回退到中文键名
        val name: String = if (key == "url") "地址" else if (key == "name") "标题" else return null
        value = getValue(name)
        return value
    }
}
