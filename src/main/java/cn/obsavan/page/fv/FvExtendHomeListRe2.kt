/*
 * Function object that tells the recycler's adapter, if one is set, that its whole data set
 * changed.
 */
package cn.obsavan.page.fv

internal class FvExtendHomeListRe2(private val recycler: ExtendRecyclerView) : () -> Unit {
    override fun invoke() {
        recycler.adapter?.notifyDataSetChanged()
    }
}
