/*
 * Forwards invocation to the setup page's onOpenPageListener and does nothing when that listener
 * is null.
 */
package cn.obsavan.page.fv

class SetupOpenPageCallback(private val setupPage: SetupPage): () -> Unit {

    override fun invoke() {
        openPage()
    }

    private fun openPage() {
        setupPage.onOpenPageListener?.invoke()
    }

}
