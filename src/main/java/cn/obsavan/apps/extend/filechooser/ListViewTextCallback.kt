/*
 * Stores a received string as the item's url and redraws only that row, through re's range check.
 */
package cn.obsavan.apps.extend.filechooser

internal class ListViewTextCallback(private val item: KrMainSearchEngine.SearchEngineItem, private val engine: KrMainSearchEngine, private val position: Int) : (String) -> Unit {
    
    override fun invoke(it: String) {
        item.setUrl(it)
        
        engine.listView.re(position)
    }
}
