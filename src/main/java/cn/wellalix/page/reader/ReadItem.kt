/*
 * Serializable record for a reader entry: name, address, optional network item and host, head and
 * body text, and two variable lists.
 */
package cn.wellalix.page.reader

import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.item.OItem
import java.io.Serializable

class ReadItem:Serializable {
    var name:String=""
    var url:String=""

    var net: NetItem?=null
    var head = ""
    var body = ""
    var hostVars: MutableList<OItem> = ArrayList()
    var host:String?=null
    /**
     * 内置变量
     */
    var inVars: MutableList<OItem> = ArrayList()
}
