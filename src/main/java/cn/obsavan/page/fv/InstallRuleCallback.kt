/*
 * Reloads the rule list once an update finishes, whatever its result.
 */
package cn.obsavan.page.fv

class InstallRuleCallback(val page:AdFilterPage): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        page.loadRules()
    }
}
