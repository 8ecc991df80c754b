/*
 * Click handler that dispatches on an action code; only code 4 is handled, which switches an
 * FvUserDataView header into search mode.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils

class DialogClickListener(private val target:Any,private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when(action){
            // Hides the add, sort and search buttons, shows the search field and its close button,
            // then toggles the keyboard on the field.
            4 -> with(target as FvUserDataView){
                /* 搜索 */
                btnSearch.setImageResource(R.mipmap.x)
                tdSearch.visibility = View.VISIBLE
                btnSearchClose.visibility = View.VISIBLE
                btnAdd.visibility = View.GONE
                btnSort.visibility = View.GONE
                btnSearch.visibility = View.GONE
                DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, false)
            }
        }
    }
}
