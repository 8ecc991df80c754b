/*
 * Reloads the rule list when an update reports back, ignoring its result.
 */
package cn.obsavan.page.fv

class AdFilterReloadCallback(val page:AdFilterPage): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        page.loadRules()
    }
}
