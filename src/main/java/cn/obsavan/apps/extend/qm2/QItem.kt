/*
 * A serializable mutable record of plain fields and three lists, each starting empty so callers
 * can append without null checks.
 */
package cn.obsavan.apps.extend.qm2

import cn.obsavan.apps.item.OItem

import java.io.Serializable
import java.util.ArrayList

class QItem: Serializable {
    var sqlId = 0
    var sname = ""

    var baseUrl: Boolean = false

    var coreVersion: Int = 0
    var version: Int = 0

    var sign = ""
    var name: String = ""
    var icon: String? = null
    var info: String? = null

    /**
     * Holds the nested QmouItem records, each with its own OItem lists.
     */
    var mous: MutableList<QmouItem> = ArrayList<QmouItem>()
    var vars: MutableList<Any> = ArrayList<Any>()
    var ins: MutableList<OItem> = ArrayList<OItem>()

    var inq = ""
    var ine = ""
}
