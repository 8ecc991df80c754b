/*
 * Passes the selected backup file string to BackupsUtils.ininBackups.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.BackupsUtils

internal object FvBackupsZipNameCallback : (String) -> Unit {
    override fun invoke(it: String) {
        BackupsUtils.ininBackups(it)
    }
}
