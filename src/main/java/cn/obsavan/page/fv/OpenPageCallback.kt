/*
 * Forwards to page.onOpenPageListener, and does nothing when it is null.
 */
package cn.obsavan.page.fv

class OpenPageCallback(
    val page: FvSetUI
): () -> Unit {
    override fun invoke() {
        page.onOpenPageListener?.invoke()
    }
}
