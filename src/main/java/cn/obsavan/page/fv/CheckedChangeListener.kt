/*
 * Forwards a row checkbox toggle to the owning image adapter's checkedListener, with the new state
 * and the holder's layout position.
 */
package cn.obsavan.page.fv

import android.widget.CompoundButton
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder

class CheckedChangeListener constructor(
    private val item: ListItem,
    private val owner: Fv图片管理.ImageAdapter,
    private val holder: MyItemBaseViewHolder
): CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // The callback is skipped when the new state already matches the item's isSelected, so
        // setting the state during binding raises nothing.
        if(item.isSelected != isChecked){
            owner.checkedListener?.invoke(isChecked, holder.layoutPosition)
        }
    }
}
