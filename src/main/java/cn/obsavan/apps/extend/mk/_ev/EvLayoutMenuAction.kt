/*
 * Handles a menu choice for an item in an EvCardPage list. Choice 0 opens the layout activity with
 * the item's child-index path. Choice 1 adds an event at the stored x and y, but only if the
 * item's t is not empty.
 */
package cn.obsavan.apps.extend.mk._ev

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.extend.mk.customview.EvCardPage
import cn.obsavan.apps.extend.mk.customview.GoEvLayoutActivity

class EvLayoutMenuAction(item: ListItem, index: Int, page: EvCardPage, x: Float, y: Float): (Int) -> Unit {
    private var item1: ListItem = item
    private var index1: Int = index
    private var page1: EvCardPage = page
    private var x1: Float = x
    private var y1: Float = y
    override fun invoke(result: Int) {
        when(result){
            0 -> {
                var p = item1
                // The walk starts from the row above the item, and t2 is compared as the nesting
                // level. For example, with rows at levels 0, 1, 1, 2 and the item last, the row at
                // index 2 is the parent and the path becomes "0". The earlier level-1 sibling then
                // raises i1 to 1, and the level-0 row makes the path "1-0".
                var ii = index1 -1
                var path = ""
                var i1 = 0
                // builds the child-index path by walking up to each parent level
                while (ii >= 0) {
                    val lastP = page1.mEv.listView.getItem(ii)!!
                    if (lastP.t2 < p.t2) {
                        path = if (path.isNotEmpty()) {
                            "$i1-$path"
                        } else {
                            "$i1"
                        }
                        p = lastP
                        i1 = 0
                    } else if (lastP.t2 == p.t2) {
                        i1++
                    }
                    ii--
                }
                GoEvLayoutActivity(page1, path).invoke()
            }
            1 -> {
                // Without an identifier, a message is shown and no event is added.
                if(item1.t.isEmpty()){
                    App.echo("需定义标识才可进行操作监听")
                    return
                }
                page1.mEvent.addEvent(x1, y1)
            }
        }
    }
}
