/*
 * Forwards the chosen sort mode index to the extension screen.
 */
package cn.obsavan.page.fv

class SortModeCallback(private val extend: FvExtend): (Int) -> Unit {
    override fun invoke(it: Int) {
        extend.setSortMode(it)
    }
}
