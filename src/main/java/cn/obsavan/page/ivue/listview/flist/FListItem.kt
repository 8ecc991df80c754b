/*
 * A list item whose adapter view type is its mutable styleType, which starts at 0.
 */
package cn.obsavan.page.ivue.listview.flist

import cn.wellalix.widget.listview.ListItem
import adapter.MultiItemEntity
open class FListItem : ListItem, MultiItemEntity {

    override fun getItemType(): Int = styleType

    /** 样式类型 */
    var styleType = 0

    constructor() : super()
    constructor(name: String) {
        this.name = name
    }
}
