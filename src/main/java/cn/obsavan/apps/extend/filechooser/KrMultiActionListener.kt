/*
 * Serves two roles chosen by kind. With kind 0 it handles long clicks on a
 * KrMainSearchEngine.ListView row. With kind 1 it forwards plain clicks to
 * QrTabMianBan.onLayoutItemClick. first and second are untyped and cast on each event, so a kind
 * that does not match the objects passed throws ClassCastException.
 */
package cn.obsavan.apps.extend.filechooser

import android.view.View
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan
import cn.nr19.u.view.list.list_ed.EdListView
import adapter.ListAdapter
// kind 决定执行哪一种回调
class KrMultiActionListener : ListAdapter.OnItemLongClickListener, ListAdapter.OnItemClickListener {
    var first: Any
    var second: Any
    /**
     * kind picks the types first and second must hold: 0 means search list and engine (long
     * clicks), 1 means tab panel (clicks).
     */
    var kind = 0

    constructor(first:Any,second :Any,kind:Int) {
        this.first = first
        this.second = second
        this.kind = kind
    }

    override fun onItemLongClick(adapter: ListAdapter?, view: View?, i: Int): Boolean {
        // Returning false leaves the long click unconsumed for kind 1.
        if (kind != 0) return false
        val listItem = (first as KrMainSearchEngine.ListView).list[i]
        val engineAdapter = second as KrMainSearchEngine

        // A null rowKind counts as 0. For 0 the row becomes 2 and only that row is redrawn. For 1
        // every row is reset to 0, this row gets siteType 0 and rowKind 2, the whole list is
        // redrawn, and then ensureEndItems runs. Other values, such as 2, change nothing but still
        // consume the event.
        when(listItem.rowKind ?: 0){
            0 -> {
                listItem.rowKind = 2
                (first as KrMainSearchEngine.ListView).re(i)
            }
            1 -> {
                val dbSearchEngineItem = (first as KrMainSearchEngine.ListView).list
                for (searchEngineItem in dbSearchEngineItem) {
                    searchEngineItem.rowKind = 0
                }
                listItem.siteType = 0
                listItem.rowKind = 2
                (first as KrMainSearchEngine.ListView).re()
                engineAdapter.ensureEndItems()
            }
        }
        return true
    }

    override fun onItemClick(adapter: ListAdapter, view: View, i: Int) {
        // Clicks under kind 0 are ignored.
        if (kind == 1) (second as QrTabMianBan).onLayoutItemClick(first as EdListView, adapter, view, i)
    }
}
