/*
 * Sends the index picked in showFormatMenu straight to applyFormat, so 0, 1 and 2 mean TEXT, HTML
 * and JSON.
 */
package cn.obsavan.page.fv

internal class FormatTypeSelectListener(private val owner: FvWebCode) :
    (Int) -> Unit {
    override fun invoke(i: Int) {
        owner.applyFormat(i)
    }
}
