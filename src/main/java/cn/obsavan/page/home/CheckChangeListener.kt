/*
 * Serves two uses chosen by kind: kind 0 stores the state as "斜体" in an EONObj and saves it
 * through a HomeLayoutSetupView under the title in argument; any other kind reports it to an
 * ItemAdapter's onItemChecked.
 */
package cn.obsavan.page.home

import android.widget.CompoundButton
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.toolutils.listview.ItemAdapter
import cn.obsavan.toolutils.listview.ListItem2
import adapter.BaseViewHolder

class CheckChangeListener(
    private val target: Any?,
    private val owner: Any?,
    private val argument: Any?,
    private val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val eonObj = target as EONObj
                val owner = owner as HomeLayoutSetupView
                val title = argument as String
                eonObj.put("斜体", isChecked)
                owner.saveValue(title, eonObj)
            }
            else -> {
                val item = target as ListItem2
                val adapter = owner as ItemAdapter
                val holder = argument as BaseViewHolder
                // Fires only when the state differs from item.selected, so setting the box to the
                // value the item already holds reports nothing.
                if (item.selected != isChecked) {
                    adapter.onItemChecked?.invoke(isChecked, holder.layoutPosition)
                }
            }
        }
    }
}
