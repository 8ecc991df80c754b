/*
 * Forwards a compound button's checked change to the adapter's optional checkedListener, with the
 * new state and the holder's current layout position.
 */
package cn.obsavan.page.ivue.listview

import android.widget.CompoundButton
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder

class HolderCheckedChangeListener(private val adp: ListItemAdapter,private val itemHd: MyItemBaseViewHolder) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, newState: Boolean) {
        adp.checkedListener?.invoke(newState,itemHd.layoutPosition)
    }
}
