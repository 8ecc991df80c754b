/*
 * Sets the item's siteType from a choice of 0 or 1 and leaves it unchanged for other choices. It
 * then always turns the row into an edit row and redraws it.
 */
package cn.obsavan.apps.extend.filechooser

internal class ListViewTypeCallback(private val item: KrMainSearchEngine.SearchEngineItem, private val view: KrMainSearchEngine.ListView, private val position: Int) :
    (Int) -> Unit {
    override fun invoke(it: Int) {
        when (it) {
            0 -> {
                item.siteType = 0
            }
            1 -> {
                item.siteType = 1
            }
        }
        
        item.rowKind = 2
        view.re(position)
    }
}
