/*
 * Routes list item clicks and item child clicks to owner, picking the target by the kind code
 * given at construction. Owner must be the type the chosen branch casts it to, or the click throws
 * ClassCastException.
 */
package app.list

import android.view.View
import cn.obsavan.page.HomePage
import cn.obsavan.page.fv.BackupsPage
import cn.obsavan.page.fv.FvExtendShop
import cn.obsavan.page.fv.FvWebsiteSetup
import adapter.ListAdapter

class MultiListener(val owner: Any, val kind: Int) :
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemChildClickListener {

    /**
     * Kinds 3, 4 and 7 have their own branches. Every other kind treats `owner` as a ClickHandler.
     */
    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        when (kind) {
            3 -> {
                HomePage.handleItemClick(owner as HomePage, view, position)
            }
            4 -> {
                BackupsPage.handleItemClick(owner as BackupsPage, adapter, view, position)
            }
            7 -> {
                (owner as FvWebsiteSetup).itemClick(adapter, view, position)
            }
            else -> {
                // For the remaining kinds owner must be a function taking the adapter, view and
                // position, which is called directly.
                @Suppress("UNCHECKED_CAST")
                val handler = owner as (ListAdapter, View, Int) -> Unit
                handler.invoke(adapter, view, position)
            }
        }
    }

    /**
     * Every kind is routed to FvExtendShop.
     */
    override fun onItemChildClick(adapter: ListAdapter, view: View, position: Int) {
        (owner as FvExtendShop).onDataItemClick(adapter, view, position)
    }
}
