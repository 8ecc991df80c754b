/*
 * Forwards a long click to the layout, passing the Int tagged under TAG on the search view rather
 * than on the clicked view.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav

import android.view.View
import cn.obsavan.jusou.R

class NavItemLongClick(val navLayout: QrNavLayout, val navSearch: QvNavSearch) : View.OnLongClickListener{


    override fun onLongClick(view: View): Boolean {
        val tag = navSearch.getTag(R.id.TAG) as Int
        navLayout.onItemLongClick(view,tag)
        // Returning true consumes the event.
        return true
    }
}
