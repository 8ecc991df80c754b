/*
 * A serializable mutable record of plain fields and OItem lists; or, ors and host start as null,
 * while vars and ins start empty.
 */
package cn.obsavan.apps.extend.qm2

import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.item.OItems

import java.io.Serializable
import java.util.ArrayList

class QmouItem: Serializable {
    var sign: String = ""
    var type = 0
    var attr = ""
    var or: String? = null
    var ors: List<OItem>? = null
    var host: OItem? = null
    var vars: MutableList<OItem> = ArrayList<OItem>()
    var ins: MutableList<OItems> = ArrayList<OItems>()
}
