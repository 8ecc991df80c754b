/*
 * A choice callback that, on 0, removes the row at position from the list and refreshes the whole
 * view; any other choice does nothing.
 */
package cn.obsavan.apps.extend.filechooser

internal class ListViewRemoveCallback(private val view: KrMainSearchEngine.ListView, private val position: Int, private val engine:KrMainSearchEngine) :
    (Int) -> Unit {
    override fun invoke(it: Int) {
        when (it) {
            0 -> {
                // A position of -1 or one past the end is skipped.
                if (view.list.size > position
                    && position != -1
                ) {
                    view.list.removeAt(position)
                    view.re()
                }
                // When the view shows a single child, it is refreshed again.
                if (engine.listView.childCount == 1) {
                    view.re()
                }
            }
        }
    }
}
