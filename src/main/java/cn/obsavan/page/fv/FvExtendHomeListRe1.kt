/*
 * Function object that refreshes one stored row position in the recycler's adapter, if one is set.
 */
package cn.obsavan.page.fv

internal class FvExtendHomeListRe1(
    private val recycler: ExtendRecyclerView,
    private val pos: Int
) : () -> Unit {
    override fun invoke() {
        recycler.adapter?.notifyItemChanged(pos)
    }
}
