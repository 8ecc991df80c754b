/*
 * One tree node holding display data, selection and open flags, parent and child links, and depth.
 */
package cn.obsavan.page.ivue.listview.treelist

import java.io.Serializable

class TreeListItem : Serializable {
    var name = ""
    var path = ""
    var type = 0
    var sel = false
    var id = 0
    var parent: TreeListItem? = null
    var isOpen = false
    var child: MutableList<TreeListItem>? = null
    var level = 0
}
