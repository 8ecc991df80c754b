/*
 * Serializable holder for an ID, a runat string, match and require string lists, a resource map
 * and a file path.
 */
package cn.obsavan.apps.item

import java.io.Serializable

class WebScriptItem: Serializable {
    var ID = 0L
    var runat =""
    var match: MutableList<String> = ArrayList<String>()
    var require: MutableList<String> = ArrayList<String>()
    var resource: MutableMap<String, String> = HashMap<String, String>()
    var filePath = ""
}
