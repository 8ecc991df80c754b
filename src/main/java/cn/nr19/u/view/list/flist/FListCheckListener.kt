/*
 * A check-change listener that FListAdapter attaches to each row's check box; it holds that
 * adapter.
 */
package cn.nr19.u.view.list.flist

import android.widget.CompoundButton
import adapter.BaseViewHolder
class FListCheckListener(private val adapter: FListAdapter, holder: BaseViewHolder) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {
    }
}
