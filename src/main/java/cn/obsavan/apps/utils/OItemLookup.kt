/*
 * Returns the v of the first item whose a equals the key, scanning in list order. A null list, an
 * empty key or no match gives null.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.item.OItem
import cn.obsavan.toolutils.StringUtils

object OItemLookup {

    @JvmStatic
    fun findItemValue(items: List<OItem>?, key: String): String? {
        if (items != null && !StringUtils.isEmpty(key)) {
            var i = 0
            while (i < items.size) {
                val item = items[i++]
                if (item.a == key) {
                    return item.v
                }
            }
        }
        return null
    }
}
