/*
 * A dialog handler: index 0 loads "qm:" plus the record id through Mg.loadAsync, so id 5 gives
 * qm:5.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql

class StateTips(private val ql: KuoZhanSql) :(Int) -> Unit{
    override fun invoke(which: Int) {
        if(which==0) {
            Mg.loadAsync("qm:" + ql.id)
        }
    }
}
