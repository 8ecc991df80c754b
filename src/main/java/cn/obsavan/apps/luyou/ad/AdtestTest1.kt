/*
 * Function object that passes each AdReg it is invoked with to files.removeRule.
 */
package cn.obsavan.apps.luyou.ad

internal class AdtestTest1(private val files: AdFile) : (AdReg) -> Unit {
    override fun invoke(ad: AdReg) {
        files.removeRule(ad)
    }
}
