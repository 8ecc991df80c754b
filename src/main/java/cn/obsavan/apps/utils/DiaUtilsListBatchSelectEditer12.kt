package cn.obsavan.apps.utils

import android.widget.CheckBox
import cn.obsavan.page.ivue.listview.ListView
import kotlin.jvm.internal.Lambda

class DiaUtilsListBatchSelectEditer12(
        private val lv: ListView,
        private val check: CheckBox,
) : Lambda<Unit>(2), (Boolean, Int) -> Unit {
    override fun invoke(td1: Boolean, td2: Int) {
        // A null item is skipped. The update runs first, so the all-selected check below sees it.
        lv.getItem(td2)?.isSelected = td1
        // sel ends true only if every item is selected. An empty list leaves it false.
        var sel = false
        for (i in lv.list){
            if(!i.isSelected){
                sel = false
                break
            }
            sel=true
        }
        // The checkbox is written only when its state differs from sel.
        if(check.isChecked!=sel) {
            check.isChecked = sel
        }
    }

}
